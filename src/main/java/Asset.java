/**
 * Base of the image resources that the pack holds by reference, such as the Tileset of a
 * ScrollSprite.
 */
public abstract class Asset {
}
