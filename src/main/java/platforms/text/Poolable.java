package platforms.text;

/**
 * An object that Engine.release keeps for reuse; reset clears it first.
 */
public interface Poolable
{
    void reset();
}
