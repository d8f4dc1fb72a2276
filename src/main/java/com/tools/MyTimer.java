/*
 * Runs second-based countdowns and a heartbeat, each on its own thread. startTimer captures
 * time_step and a new generation number. stopTimer or another startTimer bumps the generation, and
 * the older countdown thread quits at its next one-second check. Runtime exceptions from the
 * listener are logged and do not stop either thread.
 */
package com.tools;

/**
 * 秒计时器: startTimer倒计时time_step秒, 每秒回调doReduceTimer(剩余秒数), 到0时回调
 * doEvent_step(eventType); startLooperTimer在looper为true时周期回调doLooperEvent(心跳)。
 * 回调在计时线程里执行。
 */
public class MyTimer {
	/** 心跳周期(毫秒), 远小于20秒的收包超时 */
	private static final long LOOPER_PERIOD = 5000;

	/** 到时回调给监听者的事件类型 */
	public byte eventType = 0;
	/** 倒计时秒数 */
	public byte time_step = 0;
	/** 为true时心跳线程继续运行 */
	public volatile boolean looper = false;

	private OnTimerListener listener;
	/** 每次启动/停止加1, 旧的倒计时线程发现不一致就退出 */
	private volatile int generation = 0;

	public interface OnTimerListener {
		/** 倒计时结束 */
		void doEvent_step(byte eventType);

		/** 倒计时过了一秒, 参数为剩余秒数 */
		void doReduceTimer(byte count);

		/** 计时器的其他事件(本计时器不产生) */
		void doEvent_around(byte eventType);

		/** 心跳 */
		void doLooperEvent();
	}

	public void setOnTimerListener(OnTimerListener listener) {
		this.listener = listener;
	}

	public synchronized void startTimer() {
		final int gen = ++generation;
		// time_step is read once at the start, but eventType is read only when the countdown ends.
		final byte steps = time_step;
		new Thread("MyTimer") {
			public void run() {
				try {
					// Example: time_step 3 gives doReduceTimer(2) after 1 s, doReduceTimer(1)
					// after 2 s and doEvent_step after 3 s. With time_step 0, left starts at -1
					// and no callback fires.
					for (byte left = (byte) (steps - 1); left >= 0; left--) {
						Thread.sleep(1000);
						OnTimerListener l = listener;
						if (gen != generation || l == null) {
							return;
						}
						try {
							if (left > 0) {
								l.doReduceTimer(left);
							} else {
								l.doEvent_step(eventType);
							}
						} catch (RuntimeException e) {
							Debugs.debug("MyTimer callback err: " + e.toString());
						}
					}
				} catch (InterruptedException e) {
					Debugs.debug("MyTimer interrupted");
				}
			}
		}.start();
	}

	/** 停止倒计时(未运行时也可调用) */
	public synchronized void stopTimer() {
		generation++;
	}

	public void startLooperTimer() {
		// looper must be true before this call or the thread exits at once. Each call starts
		// another thread, and clearing looper stops it within one period.
		new Thread("MyTimerLooper") {
			public void run() {
				while (looper) {
					try {
						Thread.sleep(LOOPER_PERIOD);
					} catch (InterruptedException e) {
						return;
					}
					OnTimerListener l = listener;
					if (looper && l != null) {
						try {
							l.doLooperEvent();
						} catch (RuntimeException e) {
							Debugs.debug("MyTimer looper err: " + e.toString());
						}
					}
				}
			}
		}.start();
	}
}
