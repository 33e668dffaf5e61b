/*
 * Writer subtype adding no members; getChainStateSelection requires this type for its writer.
 */
package statediagram.hsmgen2;

import tools.Writer;

public class ActionWriter extends Writer { }
