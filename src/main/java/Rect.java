/**
 * A mutable rectangle with public fields. The constructors and setters only assign fields, so the
 * two-argument forms leave the width and height unchanged, zero on a new object. isAt compares the
 * position only and never the size.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int i, int j)
    {
        x = i;
        y = j;
    }

    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final boolean isAt(int x, int y)
    {
        if(this.x == x && this.y == y) {
            return true;
        } else {
            return false;
        }
    }

}
