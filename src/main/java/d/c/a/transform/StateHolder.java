package d.c.a.transform;

public class StateHolder
{
	public AnimationState state;

	public StateHolder(AnimationState state)
	{
		this.state = state;
	}
}
