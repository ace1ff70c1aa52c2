package unnamed;

/**
 * A screen that receives BLE events.
 */
public interface PresenterView extends BaseView {
}
