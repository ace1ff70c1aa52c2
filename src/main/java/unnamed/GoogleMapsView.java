package unnamed;

/**
 * The Google map screen.
 */
public interface GoogleMapsView extends PresenterView {
}
