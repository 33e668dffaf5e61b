package statediagram.hsmgen2.cgen;

import statediagram.hsmgen2.ActionWriter;
import statediagram.model.Model;

/**
 * Writes the C event definitions (as enum or as defines).
 */
public interface IC2GenEventGeneration {
	void generateEventDefinition(Model m, ActionWriter os, String sFilePrefix);
}
