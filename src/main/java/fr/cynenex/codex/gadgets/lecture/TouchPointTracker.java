/*
 * Tracks the current and previous position of each touch point, using one slot per pointer id
 * below a fixed maximum, from a stream of MotionEvents. update must be given every event.
 * getCurrentPoint and getPreviousPoint return a new default Vector2D for an empty slot instead of
 * null.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.view.MotionEvent;

import fr.cynenex.codex.Vector2D;

public class TouchPointTracker
{
    private final int maxPointers;
    private Vector2D[] currentPoints;
    private Vector2D[] previousPoints;

    public TouchPointTracker(int maxPts)
    {
        maxPointers = maxPts;
        currentPoints = new Vector2D[maxPts];
        previousPoints = new Vector2D[maxPts];
    }

    public void reset()
    {
        currentPoints = new Vector2D[maxPointers];
        previousPoints = new Vector2D[maxPointers];
    }

    public Vector2D getCurrentPoint(int i)
    {
        return currentPoints[i] == null ? new Vector2D() : currentPoints[i];
    }

    public void update(MotionEvent event)
    {
        // An event with more pointers than there are slots is ignored entirely, and every stored
        // point stays unchanged.
        if (event.getPointerCount() > maxPointers)
            return;

        int i = event.getAction() & MotionEvent.ACTION_MASK;
        // On a pointer-up or final up, the released pointer's id is read from the action's pointer
        // index bits. Its two slots are cleared, and no other pointer is updated for this event.
        if (i == MotionEvent.ACTION_POINTER_UP || i == MotionEvent.ACTION_UP)
        {
            // Un pointeur est relâché : on oublie ses positions
            i = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            if (i < maxPointers)
            {
                currentPoints[i] = null;
                previousPoints[i] = null;
            }
            return;
        }

        // Slots whose pointer id is not in the event are cleared.
        for (int j = 0; j < maxPointers; j++)
        {
            if (event.findPointerIndex(j) < 0)
            {
                currentPoints[j] = null;
                previousPoints[j] = null;
            }
            if (j >= event.getPointerCount())
                continue;
            // Here j acts as a pointer index, which is mapped to its id k; the id selects the
            // slot, and ids past the array are skipped.
            int k = event.getPointerId(j);
            if (k > currentPoints.length - 1)
                continue;
            Vector2D vector2d1 = new Vector2D(event.getX(j), event.getY(j));
            if (currentPoints[k] != null)
            {
                // On the second sighting, the previous point starts equal to the new position.
                // After that, it takes the old current value before the current one moves.
                if (previousPoints[k] == null)
                {
                    Vector2D avector2d[] = previousPoints;
                    Vector2D vector2d2 = new Vector2D(vector2d1);
                    avector2d[k] = vector2d2;
                } else
                {
                    // Previous is overwritten even when the move is rejected. For example, a jump
                    // from (0,0) to (0,100) leaves both points at (0,0).
                    previousPoints[k].copyFrom(currentPoints[k]);
                }
                // On ignore les sauts de plus de 64 pixels
                if (Vector2D.subtract(currentPoints[k], vector2d1).length() < 64F)
                    currentPoints[k].copyFrom(vector2d1);
            } else
            {
                // A first sighting sets only the current point; previous stays empty until the
                // next event.
                currentPoints[k] = vector2d1;
            }
        }
    }

    public Vector2D getPreviousPoint(int i)
    {
        return previousPoints[i] == null ? new Vector2D() : previousPoints[i];
    }
}
