package platforms.text;

/**
 * A sprite's vector renderer; it goes back to pool 3.
 */
public interface SpriteRenderer extends Poolable
{
}
