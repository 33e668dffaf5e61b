/*
 * Single operation that writes a model's state table to a named output; StateTableExcel implements
 * it.
 */
package statediagram.coverage;

import java.io.FileWriter;

import statediagram.model.Model;

public interface StateTableInterface {
    void create(String filename, FileWriter statestableFW, Model model, StateTable.Type statetableType) throws Exception;

}
