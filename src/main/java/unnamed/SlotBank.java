/*
 * Creates HighScoreScreen.slotCount StateSlot objects up front; the byte loop index needs a
 * slotCount of 127 or less.
 */
package unnamed;

public final class SlotBank {
	public static String label = "";

	public StateSlot[] slots;

	public SlotBank() {
		slots = new StateSlot[HighScoreScreen.slotCount];

		for (byte i = 0; i < HighScoreScreen.slotCount; i++) {
			slots[i] = new StateSlot();
		}
	}
}
