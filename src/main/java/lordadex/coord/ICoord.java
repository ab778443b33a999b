package lordadex.coord;

/**
 * The public interface that CoordManager.getICoordImpl() returns.
 */
public interface ICoord {
}
