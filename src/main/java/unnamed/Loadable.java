package unnamed;

/**
 * A store that reports its last storage failure. DietController.showNotice shows the title and
 * message in its alert.
 */
public interface Loadable
{
    public String getTitle();

    public String getMessage();
}
