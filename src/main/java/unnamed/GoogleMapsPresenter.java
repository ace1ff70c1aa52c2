package unnamed;

/**
 * Presenter of the Google map screen; the screen reads the store and the location itself.
 */
public class GoogleMapsPresenter extends BasePresenterHolder<GoogleMapsView> {
}
