/*
 * Wraps java.util.Timer so tasks can be looked up, enabled and cancelled by name. Creating an
 * AppTask registers it in the map and schedules it at once, replacing any task with the same name.
 * A new task starts disabled and calls execute() on each tick only after enableTask. run and
 * cancelTask share the task's lock, so a cancel waits for a running execute to finish.
 */
package com.torvetia.app.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer that keeps its scheduled tasks by name.
 */
class AppScheduler extends Timer {
    /**
     * Keyed by task name, with at most one task per name, because scheduling under a name cancels
     * the previous holder.
     */
    private Map<String, AppTask> tasks = null;
    private AppContext logger;
    
    /**
	 * Constructor
	 */
	public AppScheduler(AppContext appContext) {
        logger = appContext;
        tasks = new HashMap<String, AppTask>();
    }
	
	/**
	* Enables a scheduled task
	*
	* @param  taskname name of the task
	* @return Status of the action
	*/
	public boolean enableTask(String taskname) {
        // Returns true whenever the name is known, including when the task was already enabled.
        AppTask task = tasks.get(taskname);
        if (task != null) {
            synchronized (task.lock) {
                if (!task.enabled)
                    task.enabled = true;
            }
            
            return true;
        }
        
        return false;
    }
	
	/**
	* Cancels a scheduled task
	*
	* @param  taskname name of the task
	* @return Status of the action
	*/
	public boolean cancelTask(String taskname) {
        AppTask task = tasks.get(taskname);

        if (task != null) {
            // Taking the task's lock waits for any running execute to finish before the task is
            // disabled.
            synchronized (task.lock) {
                task.enabled = false;
                task.cancel();
            }
            tasks.remove(taskname);
            // purge removes cancelled tasks from the timer's queue.
            super.purge();
            
            return true;
        }
        
        return false;
    }
	
	/**
	* Gets the AppTask object of a scheduled task
	*
	* @param  taskname name of the task
	* @return AppTask object of the task
	*/
	public AppTask getTask(String taskname) {
        return tasks.get(taskname);
    }
	
	/**
	 * Task that registers and schedules itself on the enclosing scheduler when created.
	 */
	public abstract class AppTask extends TimerTask {
        private Object lock = new Object();
        private boolean enabled = false;
        
        public abstract boolean execute();
        
        public AppTask(String taskname, long delay, long period) {
            // Scheduling happens inside this constructor, before a subclass constructor body runs.
            // Because enabled starts false, execute is not called until enableTask.
            scheduleTask(taskname, delay, period);
        }

        /** Registers this task under the given name, replacing an existing one, and schedules it. */
        private void scheduleTask(String sTaskName, long delay, long period) {
            try {
                if (sTaskName == null || sTaskName.isEmpty()) {
                    logger.log('E', "Cannot add task. Invalid name");
                    return;
                }
                
                if (delay < 0 || period <= 0) {
                    logger.log('E',"Cannot add task (%s). Period/Delay invalid. Period = %d Delay = %d", sTaskName, period, delay);
                    return;
                }
                
                // Cancel the task if it exist
                cancelTask(sTaskName);
                
                // Add as new scheduler task
                tasks.put(sTaskName, this);
                
                // Schedule the task
                schedule(this, delay, period);
            } catch (Exception ex) {
                logger.log(ex, 'E',"Exception while initializing scheduler name(%s)", sTaskName);
            }
        }
        
        /** Runs execute() while enabled; a false result disables the task */
        @Override
        public void run() {
            synchronized (lock) {
                // A false result disables the task but leaves it scheduled, so enableTask can
                // restart it.
                if (enabled && !execute())
                    enabled = false;
            }
        }
    }
}
