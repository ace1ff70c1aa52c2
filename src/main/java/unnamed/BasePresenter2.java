package unnamed;

/**
 * Presenter of a screen with a title bar and a loading dialog.
 */
public class BasePresenter2<V extends BaseView> extends BasePresenter<V> {
}
