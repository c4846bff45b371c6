/*
 * Stand-in for the native engine library aeenginelib (the game itself, not in this tree). The
 * shadows beside this file take the place of the engine's native methods; each call is printed
 * on one line with its arguments and kept in calls, in order.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class Engine
{
	public static final List<String> calls = new ArrayList<String>();

	static void call(String name, Object... args)
	{
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
		{
			line.append(i == 0 ? "" : ", ").append(args[i]);
		}
		calls.add(line.append(')').toString());
		System.out.println(calls.get(calls.size() - 1));
	}
}
