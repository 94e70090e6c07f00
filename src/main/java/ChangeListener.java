public interface ChangeListener
{
    void onChanged(final Component p0);
}
