/*
 * Executor that forwards tasks to a bound AndroidService and binds that service on demand. While
 * no service reference is held, execute queues each task and starts a single bind. Once _service
 * is set, each task is recorded in _runningTasks and run by the service's own executor. Every
 * method of the executor synchronizes on the instance.
 */
package br.com.solvanex.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/*
 * Proxy executor that runs tasks within a bound Android service, queueing them
 * while the service is not yet connected.
 */
public final class AndroidServiceExecutor implements Executor
{
	private BlockingQueue<Runnable>						_queue;
	private AndroidService								_service;
	private boolean										_connecting;
	private Context										_context;
	private Set<Runnable>								_runningTasks;
	private ServiceConnection							_serviceConnection;
	
	@Override
	public synchronized void execute(final Runnable command)
	{
		if (_service == null)
		{
			_queue.add(command);
			
			// The _connecting flag stops later calls from binding again while a bind is still
			// pending.
			if (_connecting == false)
			{
				connectToAndroidService();
			}
		}
		else
		{
			_runningTasks.add(command);
			_service.execute(command);
		}
	}
	
	private synchronized void connectToAndroidService()
	{
		if (_service == null)
		{
			final Intent backgroundService = new Intent(_context, AndroidService.class);
			
			// The exception is thrown before _connecting is set, so the flag stays false and the
			// next execute tries to bind again.
			if (_context.bindService(backgroundService, _serviceConnection, Context.BIND_AUTO_CREATE) == false)
			{
				throw new IllegalStateException("Unable to bind to background service!");
			}
			_connecting = true;
		}
	}
	
	/*
	 * Service that executes the tasks handed over by the executor.
	 */
	public static final class AndroidService extends Service
	{
		private Executor	_executor;
		private Binder	_binder;
		
		@Override
		public IBinder onBind(final Intent intent)
		{
			return _binder;
		}
		
		public void execute(final Runnable command)
		{
			_executor.execute(command);
		}
		
		public class Binder extends android.os.Binder
		{
		}
	}
}
