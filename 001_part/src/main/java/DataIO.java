import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// tato klasa bedzie wspoldzielona przez opcje ktore potrafia sie zapisac do pliku i odczytac z niego
interface DataIO
{
	/**
	 * Implementations must read back exactly what they write, in the same order.
	 */
	void saveData(DataOutputStream dos) throws IOException;
	void readData(DataInputStream dis) throws IOException;
}
