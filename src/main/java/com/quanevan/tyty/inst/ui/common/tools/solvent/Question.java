package com.quanevan.tyty.inst.ui.common.tools.solvent;

import java.io.Serializable;

/**
 * A question added to a problem-solving work (solvent works); the works editor hands it to its
 * presenter as is.
 */
public class Question implements Serializable {
}
