// Stand-in for the Play services task completion source: a task that its owner resolves.
package tasks;

public final class TaskSource {
    public final TaskImpl task = new TaskImpl();

    public void resolve(Object value) {
        task.setResult(value);
    }
}
