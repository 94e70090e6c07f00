import java.util.Vector;

public class CommandStack extends Vector
{
	public CommandStack()
	{
	}

	public CommandStack(int capacity)
	{
		super(capacity);
	}

	public void insert(int index, Object o)
	{
		insertElementAt(o, index);
	}
}
