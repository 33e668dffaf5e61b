/*
 * Chooses the language-specific implementations of the generator's building blocks from the
 * language type held by Configuration. These are the sceleton, event selection, event-processed
 * code and chain state selection. Each getter compares that type against the same eight values in
 * the same order and creates a new object on every call. Any other value falls back to the C
 * implementations. getEventSelection builds its sceleton through getSceleton, while
 * getChainStateSelection receives one from the caller. The factory also supplies the sub state
 * indent, which depends on the language as well.
 */
package statediagram.hsmgen2;

import codegen.Configuration;

import statediagram.hsmgen2.cgen.CChainStateSelection;
import statediagram.hsmgen2.cgen.CEventImplementation;
import statediagram.hsmgen2.cgen.CEventSelection;
import statediagram.hsmgen2.cgen.CSceleton;
import statediagram.hsmgen2.cppgen.CppChainStateSelection;
import statediagram.hsmgen2.cppgen.CppEventImplementation;
import statediagram.hsmgen2.cppgen.CppEventSelection;
import statediagram.hsmgen2.cppgen.CppSceleton;
import statediagram.hsmgen2.csharpgen.CsharpChainStateSelection;
import statediagram.hsmgen2.csharpgen.CsharpEventImplementation;
import statediagram.hsmgen2.csharpgen.CsharpEventSelection;
import statediagram.hsmgen2.csharpgen.CsharpSceleton;
import statediagram.hsmgen2.jgen.JChainStateSelection;
import statediagram.hsmgen2.jgen.JEventImplementation;
import statediagram.hsmgen2.jgen.JEventSelection;
import statediagram.hsmgen2.jgen.JSceleton;
import statediagram.hsmgen2.luagen.LuaChainStateSelection;
import statediagram.hsmgen2.luagen.LuaEventImplementation;
import statediagram.hsmgen2.luagen.LuaEventSelection;
import statediagram.hsmgen2.luagen.LuaSceleton;
import statediagram.hsmgen2.pygen.PyChainStateSelection;
import statediagram.hsmgen2.pygen.PyEventImplementation;
import statediagram.hsmgen2.pygen.PyEventSelection;
import statediagram.hsmgen2.pygen.PySceleton;
import statediagram.hsmgen2.rustgen.RustChainStateSelection;
import statediagram.hsmgen2.rustgen.RustEventImplementation;
import statediagram.hsmgen2.rustgen.RustEventSelection;
import statediagram.hsmgen2.rustgen.RustSceleton;
import statediagram.hsmgen2.swiftgen.SwiftChainStateSelection;
import statediagram.hsmgen2.swiftgen.SwiftEventImplementation;
import statediagram.hsmgen2.swiftgen.SwiftEventSelection;
import statediagram.hsmgen2.swiftgen.SwiftSceleton;

public class LanguageFactory 
{
	/**
	 * The field initializer runs once per factory, so a language change in Configuration after
	 * construction is not picked up by this instance. Create a new factory to see it.
	 */
	Configuration.LanguageType language = Configuration.getInstance().getLanguageType();
	
	public LanguageFactory() 
	{
	}

	/** Returns the sceleton object.
	 *
	 * @return Sceleton object
	 */
	public ISceleton getSceleton(String modelName)
	{
		ISceleton sceleton = null;
		// CX selects the C classes and CPPX the Cpp classes. Each branch returns a new object, so
		// two calls never hand back the same instance.
		if (language == Configuration.LanguageType.CX) 
		{
			sceleton = new CSceleton();
		} 
		else if (language == Configuration.LanguageType.JAVA) 
		{
			sceleton = new JSceleton();
		} 
		else if (language == Configuration.LanguageType.CPPX)
		{
			sceleton = new CppSceleton();
		} 
		else if (language == Configuration.LanguageType.CSHARP) 
		{
			sceleton = new CsharpSceleton();
		} 
		else if (language == Configuration.LanguageType.SWIFT) 
		{
			sceleton = new SwiftSceleton();
		} 
		else if (language == Configuration.LanguageType.PYTHON) 
		{
			sceleton = new PySceleton();
		} 
		else if (language == Configuration.LanguageType.LUA) 
		{
			sceleton = new LuaSceleton();
		} 
		else if (language == Configuration.LanguageType.RUST) 
		{
			// Only the Rust sceleton receives the model name; every other branch ignores
			// modelName.
			sceleton = new RustSceleton(modelName);
		} 
		else 
		{
			// Any type not matched above, including a null language, gets the C sceleton, because
			// every comparison is false.
			sceleton = new CSceleton();
		}
		return sceleton;
	}

	/** Returns the event selection object.
	 *
	 * @return Event selection object
	 */
	public IEventSelection getEventSelection(String modelName)
	{
		IEventSelection eventSelection = null;
		if (language == Configuration.LanguageType.CX) 
		{
			// Each branch passes a freshly built sceleton from getSceleton. The event selection
			// therefore never holds the same sceleton object that a caller got from an earlier
			// getSceleton call.
			eventSelection = new CEventSelection(getSceleton(modelName));
		} 
		else if (language == Configuration.LanguageType.JAVA) 
		{
			eventSelection = new JEventSelection(getSceleton(modelName));
		} 
		else if (language == Configuration.LanguageType.CPPX) 
		{
			eventSelection = new CppEventSelection(getSceleton(modelName));
		} 
		else if (language == Configuration.LanguageType.CSHARP) 
		{
			eventSelection = new CsharpEventSelection(getSceleton(modelName));
		} 
		else if (language == Configuration.LanguageType.SWIFT) 
		{
			eventSelection = new SwiftEventSelection(getSceleton(modelName));
		} 
		else if (language == Configuration.LanguageType.PYTHON) 
		{
			eventSelection = new PyEventSelection(getSceleton(modelName));
		} 
		else if (language == Configuration.LanguageType.LUA) 
		{
			eventSelection = new LuaEventSelection(getSceleton(modelName));
		} 
		else if (language == Configuration.LanguageType.RUST) 
		{
			eventSelection = new RustEventSelection(getSceleton(modelName));
		} 
		else 
		{
			eventSelection = new CEventSelection(getSceleton(modelName));
		}
		return eventSelection;
	}

	/** Returns the event processed code object.
	 *
	 * @return Event processed code object
	 */
	public IEvent getEventProcessed()
	{
		IEvent eventProcessedCode = null;
		if (language == Configuration.LanguageType.CX) 
		{
			// Unlike the other getters, the event-processed code needs neither a model name nor a
			// sceleton.
			eventProcessedCode = new CEventImplementation();
		} 
		else if (language == Configuration.LanguageType.JAVA) 
		{
			eventProcessedCode = new JEventImplementation();
		} 
		else if (language == Configuration.LanguageType.CPPX)
		{
			eventProcessedCode = new CppEventImplementation();
		} 
		else if (language == Configuration.LanguageType.CSHARP) 
		{
			eventProcessedCode = new CsharpEventImplementation();
		} 
		else if (language == Configuration.LanguageType.SWIFT) 
		{
			eventProcessedCode = new SwiftEventImplementation();
		}  
		else if (language == Configuration.LanguageType.PYTHON) 
		{
			eventProcessedCode = new PyEventImplementation();
		}  
		else if (language == Configuration.LanguageType.LUA) 
		{
			eventProcessedCode = new LuaEventImplementation();
		}  
		else if (language == Configuration.LanguageType.RUST) 
		{
			eventProcessedCode = new RustEventImplementation();
		}  
		else
		{
			// Unknown or null language types fall back to the C implementation here too.
			eventProcessedCode = new CEventImplementation();
		}
		return eventProcessedCode;
	}

	/** Returns the chain state selection object.
	 *
	 * @param writer Writer object used for writing the code
	 * @param sceleton Sceleton used to write the proper selection code
	 * @return IChainStateSelection object
	 */
	IChainStateSelection getChainStateSelection(ActionWriter writer, ISceleton sceleton) 
	{
		// Package-private. The writer and sceleton are handed unchanged to the chosen
		// implementation, so the caller decides which sceleton the chain code uses. Unlike
		// getEventSelection, no new sceleton is built here.
		IChainStateSelection elseIf = null;
		if (language == Configuration.LanguageType.CX) 
		{
			elseIf = new CChainStateSelection(writer, sceleton);
		} 
		else if (language == Configuration.LanguageType.JAVA) 
		{
			elseIf = new JChainStateSelection(writer, sceleton);
		} 
		else if (language == Configuration.LanguageType.CPPX) 
		{
			elseIf = new CppChainStateSelection(writer, sceleton);
		} 
		else if (language == Configuration.LanguageType.CSHARP) 
		{
			elseIf = new CsharpChainStateSelection(writer, sceleton);
		} 
		else if (language == Configuration.LanguageType.SWIFT) 
		{
			elseIf = new SwiftChainStateSelection(writer, sceleton);
		} 
		else if (language == Configuration.LanguageType.PYTHON) 
		{
			elseIf = new PyChainStateSelection(writer, sceleton);
		} 
		else if (language == Configuration.LanguageType.LUA) 
		{
			elseIf = new LuaChainStateSelection(writer, sceleton);
		} 
		else if (language == Configuration.LanguageType.RUST) 
		{
			elseIf = new RustChainStateSelection(writer, sceleton);
		} 
		else 
		{
			// Fallback for unmatched types, matching the other getters.
			elseIf = new CChainStateSelection(writer, sceleton);
		}
		return elseIf;
	}

	/**
	 * Returns the value of the sub state indent. 
	 *
	 * @return the value of the sub state indent. 
	 */
	int getSubStateIndent()
	{
		// Only Python gets 1; every other type, including unknown ones, gets 2. For example,
		// PYTHON returns 1, and JAVA or RUST returns 2.
		if (language == Configuration.LanguageType.PYTHON) 
		{
			return 1; 
		}
		return 2;
	}
}
