/*
 * Holds one BaseManager as the target of a Controller.Callback and declares no methods.
 */
package app.resource;

public class Delegate implements Controller.Callback {
	
	public final BaseManager target;
	
	public Delegate(BaseManager baseManagers) {
		this.target = baseManagers;
	}
}
