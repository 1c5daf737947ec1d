package platforms.text;

/**
 * An object of the pools that Engine.release takes back (Actor; LevelRenderer through
 * SpriteRenderer); reset clears it.
 */
public interface Poolable
{
    /**
     * Engine.release does not call this, so a released object keeps its state.
     */
    void reset();
}
