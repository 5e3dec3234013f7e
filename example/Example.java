import com.ibm.jzos.Enqueue;
import com.ibm.jzos.MvsJobSubmitter;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.fields.daa.PackedSignedIntP5Field;

/**
 * A short tour of the library: a new dataset written under an enqueue and read back, a job
 * submitted, and a packed decimal value.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // A new dataset, allocated to DD EXAMPLE, and deleted again when the DD is freed.
        ZFile.bpxwdyn("alloc fi(EXAMPLE) da(EXAMPLE.DATA) new delete recfm(f,b) lrecl(80) msg(2)");
        try (Enqueue enq = new Enqueue("EXAMPLE", "EXAMPLE.DATA")) {
            enq.obtain();
            ZFile out = new ZFile("//DD:EXAMPLE", "wb,type=record");
            for (String record : new String[] {"FIRST RECORD", "SECOND RECORD", "THIRD RECORD"}) {
                out.write(record.getBytes());
            }
            out.close();
        }
        ZFile in = new ZFile("//DD:EXAMPLE", "rb,type=record");
        byte[] record = new byte[in.getLrecl()];
        int length;
        while ((length = in.read(record)) >= 0) {
            System.out.println("Record: " + new String(record, 0, length).trim());
        }
        in.close();
        ZFile.bpxwdyn("free fi(EXAMPLE)");

        MvsJobSubmitter job = new MvsJobSubmitter();
        job.write("//EXAMPLE  JOB ,,MSGLEVEL=(1,1)");
        job.write("//STEP1    EXEC PGM=IEFBR14");
        System.out.println("Job id: " + job.getJobid());

        PackedSignedIntP5Field amount = new PackedSignedIntP5Field(0);
        byte[] packed = new byte[amount.getByteLength()];
        amount.putInt(-12345, packed);
        System.out.println("Unpacked value: " + amount.getInt(packed));
    }
}
