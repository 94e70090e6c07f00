/**
 * Callback that receives the Component whose state changed.
 */
public interface ChangeListener
{
    void onChanged(Component item);
}
