package lordadex.coord;

/**
 * The ICoord of one CoordManager.
 */
class CoordEvent implements ICoord {
	private CoordManager mCoordManager;

	CoordEvent(CoordManager manager) {
		mCoordManager = manager;
	}
}
