package unnamed;

/**
 * Presenter of the find screen; the screen talks to the service itself.
 */
public class FindPresenter extends BasePresenterHolder<FindView> {
}
