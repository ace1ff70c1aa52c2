package unnamed;

/**
 * The help screen.
 */
public interface HelpView extends PresenterView {
}
