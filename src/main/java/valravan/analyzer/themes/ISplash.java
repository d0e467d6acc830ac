/*
 * Centers and shows a window from a background thread, which then holds this object's monitor for
 * three seconds; hide() takes the same monitor before disposing the window on the event thread.
 */
package valravan.analyzer.themes;

import java.awt.Window;

import javax.swing.SwingUtilities;

import valravan.hyperpool.Utils;

public class ISplash {
	
	private Window window;
	
	public ISplash(Window w) {
		window = w;
		new Thread() {
			@Override
			public void run() {
				synchronized (ISplash.this) {
					Utils.set(window);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) { }
				}
			}
		}.start();
	}
	
	public void hide() {
		new Thread() {
			@Override
			public void run() {
				synchronized (ISplash.this) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							window.dispose();
						}
					});
				}
			}
		}.start();
	}
	
}
