package lordadex.coord;

/**
 * Extended by callers and handed to the coord service by CoordManager.setCoordListener().
 */
public abstract class CoordBaseListener {
}
