package lists;

import java.util.AbstractList;

/**
 * A list that cannot be changed; subclasses give its size through getSize().
 */
public abstract class ReadOnlyList extends AbstractList {

    public abstract int getSize();

    /**
     * Final, so the size always comes from getSize().
     */
    @Override
    public final int size() {
        return getSize();
    }
}
