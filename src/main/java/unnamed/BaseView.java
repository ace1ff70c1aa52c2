package unnamed;

/**
 * A screen with a title bar and a loading dialog.
 */
public interface BaseView {
}
