/*
 * Stand-in for the GL driver: a GL11 whose glGenTextures hands out distinct texture names and
 * whose glDeleteTextures gives them back; every other call does nothing. names holds the texture
 * names in use.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL11;

public class StandInGL implements InvocationHandler
{
	public final Set<Integer> names = new HashSet<Integer>();
	private int nextName = 1;

	public GL11 gl()
	{
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		boolean generate = method.getName().equals("glGenTextures");
		if ((generate || method.getName().equals("glDeleteTextures")) && args[1] instanceof int[])
		{
			int[] textures = (int[]) args[1];
			for (int i = (Integer) args[2]; i < (Integer) args[2] + (Integer) args[0]; i++)
			{
				if (generate)
				{
					textures[i] = nextName;
					names.add(nextName++);
				}
				else
				{
					names.remove(textures[i]);
				}
			}
		}
		if (method.getReturnType() == int.class)
		{
			return 0;
		}
		return method.getReturnType() == boolean.class ? false : null;
	}
}
