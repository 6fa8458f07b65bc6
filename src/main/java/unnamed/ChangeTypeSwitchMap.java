/*
 * Builds a lookup table once, when the class is initialised. The table maps each change type's
 * ordinal to a case number from 1 to 4, and leaves 0 for any constant not listed.
 */
package unnamed;

import com.talvitec.plugin.Repository;

// Maps each Repository.ChangeType to its case number in a switch.
public final class ChangeTypeSwitchMap {
	/**
	 * Sized by the enum's constant count, so every ordinal known at run time is a valid index.
	 */
	public static final int[] $SwitchMap$com$talvitec$plugin$Repository$ChangeType = new int[Repository.ChangeType.values().length];

	static {
		// Each assignment has its own try. A constant missing from the enum at run time then
		// leaves only its own slot at 0, and class initialisation still succeeds.
		try {
			$SwitchMap$com$talvitec$plugin$Repository$ChangeType[Repository.ChangeType.UPDATED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$talvitec$plugin$Repository$ChangeType[Repository.ChangeType.RESTRUCTURED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$talvitec$plugin$Repository$ChangeType[Repository.ChangeType.REPLACED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$talvitec$plugin$Repository$ChangeType[Repository.ChangeType.PROPAGATE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
