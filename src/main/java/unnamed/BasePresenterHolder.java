package unnamed;

/**
 * Presenter of a screen that receives BLE events.
 */
public class BasePresenterHolder<V extends PresenterView> extends BasePresenter2<V> {
}
