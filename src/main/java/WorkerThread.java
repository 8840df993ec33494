/**
 * Background thread started on construction: signal stores a track id and wakes it, and run waits
 * for the ready flag, clears it, then calls playTrack with the latest id.
 */
public class WorkerThread extends Thread{
	GameScreen	game;
	static boolean ready;
	int pending;
	
	WorkerThread( GameScreen g)
	{
		game = g;
		start();
	}
	
	synchronized void signal( int taskID) {
		pending = taskID;
		ready = true;
		notify();
	}
	
	public void run() {
		while( true) {
			try {
				synchronized(this){
					while( !ready){
						wait();					
					}
				}
			} catch( Exception e) {}
			try {
				int taskID;
				synchronized(this){
					ready = false;
					taskID = pending;
				}
				game.playTrack(taskID);
			} catch( Exception e){}
			yield();
		}
	}
}
