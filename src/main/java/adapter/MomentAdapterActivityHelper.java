/*
 * Process-wide static slots hold the moment last tapped or voted on and its list position. The
 * adapters and the vote controller write them, and resetLastMoment puts them back to null and -1.
 */
package adapter;

import model.Moment;

public class MomentAdapterActivityHelper {
	private static Moment lastMomentStatic = null;
	private static int lastMomentPositionStatic = -1;

	public static Moment getLastMoment() {
		return lastMomentStatic;
	}

	public static void setLastMoment(Moment lastMoment) {
		MomentAdapterActivityHelper.lastMomentStatic = lastMoment;
	}

	public static int getLastMomentPosition() {
		return lastMomentPositionStatic;
	}

	public static void setLastMomentPosition(int lastMomentPosition) {
		MomentAdapterActivityHelper.lastMomentPositionStatic = lastMomentPosition;
	}
	
	public static void resetLastMoment(){
		setLastMoment(null);
		setLastMomentPosition(-1);
	}
}
