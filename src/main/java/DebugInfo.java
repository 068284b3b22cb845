/**
 * Prints messages to standard output; writeEngageCode maps codes 0 to 4 to fixed texts and prints
 * nothing for any other code.
 */
class DebugInfo
{
	public static void write(String st)
	{
		System.out.println(st);
	}
	
	public static void writeEngageCode(int err)
	{
		switch (err)
		{
			case 0:
				write("No Error");
			break;
			case 1: 
				write("Finish Edit failed");
				break;
			case 2:
				write("Data Exchange Failed");
				break;
			case 3:
				write("Cancel Edit failed");	
				break;
			case 4:
				write("Save failed");
			break;
		}
	}
}
