package stdlib.collections;

import java.util.Iterator;

public abstract class PrimitiveIntIterator implements Iterator<Integer> {
    @Override
    public Integer next() {
        return this.nextInt();
    }

    public abstract int nextInt();
}
