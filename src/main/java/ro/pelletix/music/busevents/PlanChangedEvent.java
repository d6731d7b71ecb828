package ro.pelletix.music.busevents;

/**
 * Used to update the plan in current identities of the listening views.
 */
public class PlanChangedEvent {

	private String mPlanType;

	/**
	 * The plan type is an unchecked string, fixed at construction.
	 */
	public PlanChangedEvent(final String planType) {
		this.mPlanType = planType;
	}

	public String getPlanType() {
		return mPlanType;
	}
}
