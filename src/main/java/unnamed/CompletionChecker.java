/*
 * Steps through enemy groups in order, each paired with the scroll threshold of the same index.
 * Each check keeps the scroll offset at least at the current threshold and advances once every
 * enemy in the group has state 2 or 3; it returns true only after all groups are passed.
 */
package unnamed;

public final class CompletionChecker {

	private boolean allDone;
	private int[] thresholds;
	private int index;
	private Enemy[][] groups;

	public CompletionChecker(final int[] thresholds, final Enemy[][] groups) {
		this.thresholds = thresholds;
		this.groups = groups;
		index = 0;
	}

	public final boolean check() {
		if (index < thresholds.length) {
			if (FixedMath.toInt(LevelScreen.scrollOffset) < FixedMath
					.toInt(thresholds[index])) {
				LevelScreen.scrollOffset = thresholds[index];
			}
			allDone = true;
			// An empty group counts as done at once.
			for (int i = 0; i < groups[index].length; i++) {
				if (groups[index][i].state != 2
						&& groups[index][i].state != 3) {
					allDone = false;
					break;
				}
			}
			if (allDone) {
				index++;
			}
		} else {
			return true;
		}
		return false;
	}

}
