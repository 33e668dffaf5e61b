/*
 * Writes shared C++ wrapper text: include guards built from a configured prefix and an object
 * name, and optional namespace open and close lines taken from the Configuration namespace string.
 * The constructor records how many closing braces that string needs, and optionallyEndNamespace
 * uses the count. Begin and end take a scope level and return it raised or lowered by one when a
 * namespace is set.
 */
package statediagram.hsmgen2.cppgen;

import codegen.Configuration;

import statediagram.hsmgen2.ActionWriter;

public class CppGenHelper {

	private int noNamespaces = 0;
	
    public CppGenHelper() {
    	// An empty namespace leaves the count at zero. Example: "a { namespace b" contains one
    	// "namespace", and the increment adds the outer one written by optionallyBeginNamespace,
    	// giving 2.
    	if (Configuration.getInstance().getNamespace().length()!=0) {
    		noNamespaces = countMatches(Configuration.getInstance().getNamespace(), "namespace");
    		noNamespaces++;
    	}
    }

    /**
     * Counts non-overlapping hits by jumping past each match, so "namespacenamespace" gives 2; an
     * empty input or pattern gives 0.
     */
    private int countMatches(String stringToSearch, String subStringToFind) {
        if (stringToSearch.isEmpty() || subStringToFind.isEmpty())
            return 0;
        int count = 0;
        int index = 0;
        while ((index = stringToSearch.indexOf(subStringToFind, index)) != -1) {
            ++count;
            index += subStringToFind.length();
        }
        return count;
    }

    public void getHeaderProtectionString(ActionWriter w, String objectName) {
    	
    	String prefix = Configuration.getInstance().getProtectHeaderPrefixString();
    	
    	// The underline style wraps the name as __PREFIXNAME_H__; otherwise the guard is
    	// PREFIXNAME_H.
    	if (Configuration.getInstance().getUseUnderlineForIncludeProtection()) {
            w.writeln("#ifndef __" + prefix + objectName + "_H__");
            w.writeln("#define __" + prefix + objectName + "_H__");
    	} else {
            w.writeln("#ifndef " + prefix + objectName + "_H");
            w.writeln("#define " + prefix + objectName + "_H");    		
    	}
    }

    public String getHeaderSubstring() {

    	String result = "";
    	// Example: "a { namespace b" loses "namespace" and spaces to become "a{b"; braces and
    	// colons become underscores, and a leading underscore is added, giving "_A_B".
    	if (Configuration.getInstance().getNamespace().length()!=0 && Configuration.getInstance().getIncludeNamespaceInHeaderProtection()) {

    		result = Configuration.getInstance().getNamespace();
    		result = new String(result);
    		result = result.replace("namespace", "");
    		result = result.replace(" ", "");
    		result = result.replace("{", "_");
    		result = result.replace(":", "_");
    		result="_"+result;
    		result = result.toUpperCase();

    	}
    	return result;
    }
    
    public int optionallyBeginNamespace(ActionWriter w, int scope) {
    	if (Configuration.getInstance().getNamespace().length()!=0) {
    		w.writeln("");
    		w.writeln("namespace " + Configuration.getInstance().getNamespace() + " {");
    		w.writeln("");
    		scope = scope + 1; 
    	}
    	return scope;
    }
    
    public int optionallyEndNamespace(ActionWriter w, int scope) {
    	
    	if (Configuration.getInstance().getNamespace().length()!=0) {
    		w.writeln("");
    		// Writes one closing brace per counted nesting level, for example "}}" for two.
    		for (int n=0;n<noNamespaces;n++) 
    		    w.write("}");
    		w.writeln(" //namespace " + Configuration.getInstance().getNamespace());
    		w.writeln("");
    		scope = scope - 1; 
    	}
    	return scope;
    	
    }
    
}
