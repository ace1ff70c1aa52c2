package unnamed;

/**
 * Screen for finding one tag by its signal.
 */
public interface FindView extends PresenterView {
}
