package com.ibm.jzos;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JES symbol services: internal readers whose jobs are given JCL symbols, and the symbols that JES
 * sets for the jobs this address space submitted.
 */
public class JesSymbols {

    /** The primary JES subsystem. */
    public static final String PRIMARY_SUBSYS = "JES2"; //$NON-NLS-1$

    static {
        ZUtil.touch();
    }

    private JesSymbols() {
    }

    /**
     * Allocate an internal reader of the subsystem, under a new DD name.
     *
     * @param subsystem    the JES subsystem
     * @param rdrClass     the job class
     * @param lrecl        the record length
     * @param variable     true for RECFM=V, false for RECFM=F
     * @param symbolNames  the JCL symbols to pass with the job
     * @return the DD name
     * @throws RcException if the reader cannot be allocated
     */
    public static String allocReader(String subsystem, String rdrClass, int lrecl, boolean variable,
            List<String> symbolNames) throws RcException {
        return basicAllocReader(subsystem, rdrClass, lrecl, variable,
                symbolNames.toArray(new String[symbolNames.size()]));
    }

    /**
     * Extract JES symbols, such as SYS_CORR_LASTJOB, the correlator of the last job submitted.
     *
     * @return the symbols that are set, by name
     */
    public static Map<String, String> extract(String... names) {
        final Map<String, String> symbols = new HashMap<String, String>();
        for (String name : names) {
            final String value = basicExtract(name);
            if (value != null) {
                symbols.put(name, value);
            }
        }
        return symbols;
    }

    private static native String basicAllocReader(String subsystem, String rdrClass, int lrecl,
            boolean variable, String[] symbolNames) throws RcException;
    private static native String basicExtract(String name);
}
