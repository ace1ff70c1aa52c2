package unnamed;

/**
 * Presenter of the help screen, which only shows pages.
 */
public class HelpPresenter extends BasePresenterHolder<HelpView> {
}
