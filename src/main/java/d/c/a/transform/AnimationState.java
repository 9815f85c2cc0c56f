package d.c.a.transform;

public interface AnimationState
{}
