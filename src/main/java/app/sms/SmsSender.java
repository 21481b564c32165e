package app.sms;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the payment's text messages on a thread of its own, and keeps in the MIDlet's record
 * store the messages paid and not yet spent (the bank count) and the activation.
 */
public class SmsSender implements Runnable {

    public static int sentCount;
    static volatile boolean running;
    static int lastResult;
    int count;
    String number;
    String text;

    /**
     * Each message sent adds one to sentCount and saves it at once; the first failure stops the
     * run.
     */
    public void startSending(int n, String number, String text)
    {
        count = n;
        this.number = number;
        this.text = text;
        lastResult = -1;
        running = true;
        new Thread(this).start();
    }

    public void run()
    {
        try
        {
            MessageConnection connection = (MessageConnection)Connector.open("sms://" + number);
            try
            {
                for(int i = 0; i < count; i++)
                {
                    TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText(text);
                    connection.send(message);
                    saveBankCount(++sentCount);
                }
                lastResult = 0;
            } finally
            {
                connection.close();
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        running = false;
    }

    public static boolean isRunning()
    {
        return running;
    }

    /**
     * 0 when every message of the last run went out.
     */
    public static int getLastResult()
    {
        return lastResult;
    }

    public static int loadBankCount()
    {
        return load("bank");
    }

    public static void saveBankCount(int n)
    {
        save("bank", n);
    }

    public static int loadCount()
    {
        return load("count");
    }

    public static void saveCount(int n)
    {
        save("count", n);
    }

    static int load(String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            int n = store.getNumRecords() == 0 ? 0 : Integer.parseInt(new String(store.getRecord(1)));
            store.closeRecordStore();
            return n;
        } catch(Exception e)
        {
            return 0;
        }
    }

    static void save(String name, int n)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte data[] = String.valueOf(n).getBytes();
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
