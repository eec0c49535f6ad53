package com.dallatia.rxcam.customwidget;

import android.os.Bundle;

/**
 * Result callback of the file and folder dialogs; the chosen path is under "path".
 */
public interface CallbackBundle {
	void callback(Bundle bundle);
}
