/*
 * Wraps a value with a selected flag that starts false. The value is fixed at construction, while
 * the flag can be changed.
 */
package net.privirex.answer;

public class Holder<T>
{
    private T value;

    private boolean selected;

    public Holder(T value)
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

}
