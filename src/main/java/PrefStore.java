/*
 * Wraps the RMS record store that keeps the saved preferences. Slot N is record N: begin opens
 * the store and adds empty records until every slot exists, write replaces one slot, commit closes
 * the store, and read gives a slot back ("" when the store or the slot is missing).
 */
import javax.microedition.rms.RecordStore;

public final class PrefStore
{
    public void begin()
    {
        try
        {
            store = RecordStore.openRecordStore(name, true);
            while(store.getNumRecords() < 32)
                store.addRecord(new byte[0], 0, 0);
        }
        catch(Exception exception)
        {
            store = null;
        }
    }

    public void write(String value, int slot)
    {
        try
        {
            byte bytes[] = value.getBytes();
            store.setRecord(slot, bytes, 0, bytes.length);
        }
        catch(Exception exception)
        {
            CommandHandler.showAlert("Error", "Setting gagal disimpan : " + exception.toString(), "", "Kembali");
        }
    }

    public String read(int slot)
    {
        try
        {
            byte bytes[] = store.getRecord(slot);
            return bytes == null ? "" : new String(bytes);
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    public void commit()
    {
        try
        {
            store.closeRecordStore();
        }
        catch(Exception exception) { }
        store = null;
    }

    private RecordStore store;
    private String name;

    public PrefStore(String name)
    {
        this.name = name;
    }
}
