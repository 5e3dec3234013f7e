package com.ibm.jzos;

/**
 * Provides ISGENQ functionality.<p>
 * Uses {@link ZUtil#touch} to ensure that jzoscore is loaded.
 * <p><em>Sample usage</em>
 * <p><code><pre>
 *     String buf = "ZORBA: The FUTURE of JAVA START";
 *     try( Enqueue eq = new Enqueue("SYSBPXE", buf) ) {
 *         eq.setScope(Enqueue.ISGENQ_SCOPE_SYSSPLEX);
 *         eq.setControl(Enqueue.ISGENQ_CONTROL_EXCLUSIVE);
 *         eq.setContentionActFail();
 *         eq.obtain();
 *         System.out.println("Enq token=" + ZUtil.asHexString(eq.getEnqToken()));
 *     } catch (RcException rce) {
 *         ...  
 *     }
 * </pre></code>
 */
public class Enqueue implements AutoCloseable {

    /**
     * Lengths are counted in Java characters, not encoded bytes, and the constructor rejects
     * anything longer.
     */
    public static final int ISGENQ_QNAME_MAX_LEN = 8;
    public static final int ISGENQ_RNAME_MAX_LEN = 255;

    /**
     * SYSSPLEX is an alias of SYSTEMS, so both pass the same value 3 to the native call.
     */
    public static final int ISGENQ_SCOPE_STEP      = 1;
    public static final int ISGENQ_SCOPE_SYSTEM    = 2;
    public static final int ISGENQ_SCOPE_SYSTEMS   = 3;
    public static final int ISGENQ_SCOPE_SYSSPLEX  = ISGENQ_SCOPE_SYSTEMS;

    public static final int ISGENQ_CONTROL_SHARED    = 1;
    public static final int ISGENQ_CONTROL_EXCLUSIVE = 2;

    /**
     * The trailing decimal is the same value as the hex constant, for matching against printed
     * reason codes; for example 0x00040401 is 263169.
     */
    public static final int ISGENQ_RSN_NONZERORETURNCODES                =  0x00040401; // (263169)
    public static final int ISGENQ_RSN_REQUESTNOTPROCESSED               =  0x00040402; // (263170)
    public static final int ISGENQ_RSN_ECBWILLBEPOSTED                   =  0x00040403; // (263171)
    public static final int ISGENQ_RSN_NOTIMMEDIATELYAVAILABLE           =  0x00040404; // (263172)
    public static final int ISGENQ_RSN_TASKOWNSEXCLUSIVE                 =  0x00040405; // (263173)
    public static final int ISGENQ_RSN_TASKOWNSSHARED                    =  0x00040406; // (263174)
    public static final int ISGENQ_RSN_TASKWAITING                       =  0x00040407; // (263175)
    public static final int ISGENQ_RSN_OTHERSHAREDOWNERS                 =  0x00040409; // (263177)
    public static final int ISGENQ_RSN_TASKDOESNOTOWN                    =  0x0004040A; // (263178)
    public static final int ISGENQ_RSN_TASKSUSPENDEDFORRESOURCE          =  0x0004040B; // (263179)
    public static final int ISGENQ_RSN_UNPROTECTEDQNAME                  =  0x0004040D; // (263181)
    public static final int ISGENQ_RSN_UNPROTECTEDEXITQNAME              =  0x0004040E; // (263182)
    public static final int ISGENQ_RSN_ECBATLEASTONEREQUESTFAILED        =  0x0004040F; // (263183)
    public static final int ISGENQ_RSN_BADPLISTADDRESS                   =  0x00080801; // (526337)
    public static final int ISGENQ_RSN_BADPLISTALET                      =  0x00080802; // (526338)
    public static final int ISGENQ_RSN_BADPLISTVERSION                   =  0x00080803; // (526339)
    public static final int ISGENQ_RSN_RESERVEDFIELDNOTNULL              =  0x00080804; // (526340)
    public static final int ISGENQ_RSN_MUTUALLYEXCLUSIVE                 =  0x00080805; // (526341)
    public static final int ISGENQ_RSN_BADREQUEST                        =  0x00080806; // (526342)
    public static final int ISGENQ_RSN_BADCONTENTIONACT                  =  0x00080807; // (526343)
    public static final int ISGENQ_RSN_BADOWNINGTTOKEN                   =  0x00080808; // (526344)
    public static final int ISGENQ_RSN_BADANSAREAADDRESS                 =  0x00080809; // (526345)
    public static final int ISGENQ_RSN_BADANSAREAALET                    =  0x0008080A; // (526346)
    public static final int ISGENQ_RSN_ANSLENTOOSMALL                    =  0x0008080B; // (526347)
    public static final int ISGENQ_RSN_BADRNAMEADDRESS                   =  0x0008080C; // (526348)
    public static final int ISGENQ_RSN_BADRNAMEALET                      =  0x0008080D; // (526349)
    public static final int ISGENQ_RSN_BADRNAMELEN                       =  0x0008080E; // (526350)
    public static final int ISGENQ_RSN_BADSCOPE                          =  0x0008080F; // (526351)
    public static final int ISGENQ_RSN_BADUCB                            =  0x00080810; // (526352)
    public static final int ISGENQ_RSN_BADCOND                           =  0x00080811; // (526353)
    public static final int ISGENQ_RSN_BADSYNCHRES                       =  0x00080812; // (526354)
    public static final int ISGENQ_RSN_BADENQTOKENADDRESS                =  0x00080813; // (526355)
    public static final int ISGENQ_RSN_BADENQTOKENALET                   =  0x00080814; // (526356)
    public static final int ISGENQ_RSN_BADENQTOKEN                       =  0x00080815; // (526357)
    public static final int ISGENQ_RSN_BADNUMRES                         =  0x00080816; // (526358)
    public static final int ISGENQ_RSN_BADRESTABLEADDRESS                =  0x00080817; // (526359)
    public static final int ISGENQ_RSN_BADRESTABLEALET                   =  0x00080818; // (526360)
    public static final int ISGENQ_RSN_BADRESTABLE                       =  0x00080819; // (526361)
    public static final int ISGENQ_RSN_BADENQTOKENTBLADDRESS             =  0x0008081A; // (526362)
    public static final int ISGENQ_RSN_BADENQTOKENTBLALET                =  0x0008081B; // (526363)
    public static final int ISGENQ_RSN_BADRETURNTABLEADDRESS             =  0x0008081C; // (526364)
    public static final int ISGENQ_RSN_BADRETURNTABLEALET                =  0x0008081D; // (526365)
    public static final int ISGENQ_RSN_NOTAUTHORIZEDFORQNAME             =  0x0008081E; // (526366)
    public static final int ISGENQ_RSN_NOTAUTHORIZEDFOREXITQNAME         =  0x0008081F; // (526367)
    public static final int ISGENQ_RSN_NOTAUTHORIZEDFORECB               =  0x00080820; // (526368)
    public static final int ISGENQ_RSN_NOTAUTHORIZEDFOROWNINGTTOKEN      =  0x00080821; // (526369)
    public static final int ISGENQ_RSN_DEVICENOTALLOCATED                =  0x00080824; // (526372)
    public static final int ISGENQ_RSN_EXITDEVICENOTALLOCATED            =  0x00080825; // (526373)
    public static final int ISGENQ_RSN_BADCONTROL                        =  0x00080826; // (526374)
    public static final int ISGENQ_RSN_BADEXITUCB                        =  0x00080827; // (526375)
    public static final int ISGENQ_RSN_REQUESTLIMITEXCEEDED              =  0x000C0C01; // (789505)
    public static final int ISGENQ_RSN_ABENDINEXIT                       =  0x000C0C05; // (789509)
    public static final int ISGENQ_RSN_TASKENDING                        =  0x000C0C0A; // (789514)
    public static final int ISGENQ_RSN_FRRHELD                           =  0x000C0C0B; // (789515)
    public static final int ISGENQ_RSN_LOCKHELD                          =  0x000C0C0C; // (789516)
    public static final int ISGENQ_RSN_SRBMODE                           =  0x000C0C0D; // (789517)
    public static final int ISGENQ_RSN_NOTENABLED                        =  0x000C0C0E; // (789518)
    public static final int ISGENQ_RSN_CANNOTOBTAINHOMESTORAGE           =  0x00101002; // (1052674)
    public static final int ISGENQ_RSN_CANNOTOBTAINCOMMONSTORAGE         =  0x00101003; // (1052675)
    public static final int ISGENQ_RSN_CANNOTOBTAINPRIMARYALET           =  0x00101004; // (1052676)
    public static final int ISGENQ_RSN_SYNCHRESFLUSHFAILED               =  0x00101006; // (1052678)
    public static final int ISGENQ_RSN_RESERVESTARTFAILED                =  0x00101007; // (1052679)
    public static final int ISGENQ_RSN_RESERVECOUNTOVERFLOW              =  0x00101008; // (1052680)
    public static final int ISGENQ_RSN_CANNOTOBTAINDSQE                  =  0x00101009; // (1052681)
    public static final int ISGENQ_RSN_RESERVEDONEFAILED                 =  0x0010100A; // (1052682)

    private String qname;
    private String rname;
    /**
     * Null means no token is held. Java code here only ever clears this field, so any non-null
     * value comes from the native calls.
     */
    private byte[] enqToken = null;
    /**
     * The defaults request a blocking, suspend-type, RNL=YES, system-scope, exclusive obtain.
     */
    private boolean wait = true;
    private boolean waitTypeECB = false;
    private boolean rnl = true;
    private int scope = ISGENQ_SCOPE_SYSTEM;
    private int control = ISGENQ_CONTROL_EXCLUSIVE;

    static {
        // Runs before any native method of this class can be called, so the native library is in
        // place first.
        ZUtil.touch();
    }

    /**
     * @param qname qname of at most 8 characters
     * @param rname rname of at most 255 characters
     * @exception IllegalArgumentException if the qname is null or longer than 8, or the rname is null or longer than 255
     */
    public Enqueue(String qname, String rname) {
        // Checked before any field is set, so a rejected instance never exists.
        if( qname == null || qname.length() > ISGENQ_QNAME_MAX_LEN) {
            throw new IllegalArgumentException("QNAME");
        }
        if( rname == null || rname.length() > ISGENQ_RNAME_MAX_LEN) {
            throw new IllegalArgumentException("RNAME");
        }
        this.qname = qname;
        this.rname = rname;
    }

    /**
     * If the resource is requested with a value of control exclusive,
     * and the resource is in use, and another thread has exclusive control, set to block
     * rather than fail. 
     */
    public void setContentionActWait() {
        // Leaves waitTypeECB as it was, so an earlier setWaitTypeECB still applies.
        this.wait = true;
    }

    /**
     * If the resource is requested with a value of control exclusive,
     * and the resource is in use, and another thread has exclusive control, set to fail.
     */
    public void setContentionActFail() {
        // Clears wait only. waitTypeECB keeps its last value and is still passed to basicObtain.
        this.wait = false;
    }

    /**
     * Sets the Resource Name List flag.
     * Has no effect on release or test.
     *
     * @param b true (default) sets RNL to YES and false sets RNL to NO, meaning there is no shared RNL environment
     * present for this enqueue.
     *
     * @see #getRNL
     */
    public void setRNL(boolean b) {
        this.rnl = b;
    }

    /**
     * Resource Name List flag.
     *
     * @see #setRNL
     */
    public boolean getRNL() {
        return rnl;
    }


    /**
     * Causes the resource manager, ISGENQ, to suspend the task that issued an ISGENQ-REQUEST OBTAIN call with an
     * implied wait in the contention actions.
     *
     * @see #setContentionActWait
     */
    public void setWaitTypeSuspend() {
        // This also turns wait back on, so it overrides an earlier setContentionActFail. Among
        // these setters, the last call wins.
        this.wait = true;
        this.waitTypeECB = false;
    }

    /**
     * Sets the wait type to ECB for an ISGENQ-REQUEST OBTAIN call with an
     * implied wait in the contention actions.
     *
     * @see #setContentionActWait
     */
    public void setWaitTypeECB() {
        // Like setWaitTypeSuspend, this also turns wait back on.
        this.wait = true;
        this.waitTypeECB = true;
    }

    /**
     * Set the control value
     *
     * @param controlValue
     */
    public void setControl(int controlValue) {
        // Not checked here, so any int goes straight to the native call.
        this.control = controlValue;
    }

    /**
     * set the scope value
     *
     * @param scopeValue
     */
    public void setScope(int scopeValue) {
        // Not checked here either. Use the ISGENQ_SCOPE_ constants.
        this.scope = scopeValue;
    }

    /**
     * GL_ENQ_TOKEN 
     *
     * @return the enqToken
     */
    public byte[] getEnqToken() {
        // Returns the held array itself, so changes made by a caller reach later release and
        // change calls.
        return enqToken;
    }

    public String getQName() {
        return qname;
    }

    public String getRName() {
        return rname;
    }

    /**
     * Obtains a resource.
     *
     * @exception RcException
     */
    public synchronized void obtain() throws RcException {
        // Cleared before the call so that a failed obtain leaves no token from an earlier obtain
        // for close() to release.
        enqToken = null;
        basicObtain(qname, rname, scope, control, false /*test*/, wait, waitTypeECB, rnl);
    }

    /**
     * Sets up a request to test whether or not a request to obtain the resource will be granted.
     * 
     * @exception RcException
     */
    public synchronized void test() throws RcException {
        // Always tests without waiting and with RNL=NO, whatever the setters chose. Only scope and
        // control are taken from this instance.
        enqToken = null;
        // set wait=false, waitTypeECB=false, rnl=false
        basicObtain(qname, rname, scope, control, true /*test*/, false, false, false);
    }

    /**
     * Release the resource. Sets enqToken to null.
     * 
     * @exception RcException
     * @exception IllegalStateException if enqToken is null
     */
    public synchronized void release() throws RcException {
        // A token must be held, meaning a successful obtain with no release since.
        if (enqToken == null) {
            throw new IllegalStateException("enqToken");
        }
        basicRelease(enqToken);
        // Cleared only after basicRelease returns normally. If it throws, the token stays and
        // close() will try again.
        enqToken = null; 
    }

    /**
     * Changes the scope, owning token and control for a resource.
     *
     * @exception RcException
     */
    public synchronized void change() throws RcException {
        if (enqToken == null) {
            throw new IllegalStateException("enqToken");
        }
        // Unlike release, change keeps the token.
        basicChange(enqToken);
    }

    /**
     * If the enqToken is not null, release it.  Always release()
     * in a finally block, or at least use a try-with-resources block if using Java 7+.
     *
     * @see AutoCloseable
     * @exception RcException
     */
    @Override
    public synchronized void close() throws RcException {
        // Does nothing when no token is held, so closing after an explicit release or a failed
        // obtain does not throw.
        if (enqToken != null) {
            release();
        }
    }

    /**
     * Called by obtain() and test()
     * @param qname
     * @param rname
     * @param scope
     * @param control
     * @param test
     * @param wait
     * @param waitTypeECB
     * @param rnl
     */
    private native void basicObtain(String qname, String rname, int scope, int control, boolean test, boolean wait,
            boolean waitTypeECB, boolean rnl);

    /**
     * Called by release()
     * @param enqToken
     */
    private native void basicRelease(byte[] enqToken);

    /**
     * Called by change()
     * @param enqToken
     */
    private native void basicChange(byte[] enqToken);
    
}
