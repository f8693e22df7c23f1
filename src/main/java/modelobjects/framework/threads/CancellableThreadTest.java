/*
 * A demo frame where each press of Start creates a manager-watched thread that prints Fibonacci
 * terms. The Stop button runs the manager's cancel-all action, which the manager enables when a
 * watched thread starts and disables when none remain, and the status bar animates while that
 * button is enabled.
 */
package modelobjects.framework.threads;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

import modelobjects.framework.swing.StatusBar;

public class CancellableThreadTest 
							extends JFrame
							implements ActionListener {
	private CancellableThreadManager threadMgr;
	
	public CancellableThreadTest() {
		super("CancellableThreadTest");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		threadMgr = new CancellableThreadManager();
		JButton cancel = new JButton(threadMgr.getCancelAllAction());
		StatusBar bar = new StatusBar(cancel);
		// Linking works because the bar received the cancel button and a default progress bar.
		bar.setProgressBarTracksCancelButton(true);
		JButton startButton = new JButton("Start");
		startButton.addActionListener(this);
		this.getContentPane().setLayout(new BorderLayout(8, 8));
		this.getContentPane().add(startButton, BorderLayout.WEST);
		this.getContentPane().add(bar, BorderLayout.SOUTH);
		setBounds(300, 300, 700, 200);
		addNotify();
		validate();
	}
	
	public void actionPerformed(ActionEvent e) {
		// Each press makes a new thread, so several may run at once and Stop cancels them all.
		CancellableThread t = threadMgr.createCancellableThread(
					new FiboPrinter(), 
					"FiboThread"
				);
		t.start();
	}
	public static void main(String[] args) {
		CancellableThreadTest frame = new CancellableThreadTest();
		frame.setVisible(true);
	}
	
	class FiboPrinter implements Runnable {
		public void run() {
			long last1 = 0;
			long last2 = 1;
			for(int i = 0; i < 2000; i++) {
				// This check sleeps one millisecond, so the loop runs slowly enough for Stop to
				// take effect.
				if(CancellableThread.isThreadCancelled()) {
					break;
				}
				long val = last1 + last2;
				System.out.println("Fibo[" + i + "] = " + last1);
				last1 = last2;
				last2 = val;
			}
		}	
	}
	
}
