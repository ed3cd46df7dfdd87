/*
 * Public entry point to the directory. Each operation forwards to a DirectoryStub built by the
 * constructor. Apart from the constructors, declareIdentity and setCleanUp, every method first
 * asks the stub whether it is authenticated and throws AuthenticationException without delegating
 * if not. The order of calls is therefore: construct, declareIdentity, then the other calls.
 * Exceptions other than that one come from the stub.
 */
package cnrg.itx.ds;

import java.util.Vector;

public class DirectoryService {
    /**
     * Access-level values for the accessLevel argument of addUser and for comparison with
     * getAccessLevel's result.
     */
    public static final int NULL_ACCESS_LEVEL = 0;
  public static final int USER_ACCESS_LEVEL = 9;
  public static final int SERVER_ACCESS_LEVEL = 99;
  public static final int ADM_ACCESS_LEVEL = 100;
    /**
     * Extension length bounds, matching DSComm's range of 1 to 7 extension-distribution
     * subdomains.
     */
    public static final int MIN_EXTENSION_SIZE = 1;
    public static final int MAX_EXTENSION_SIZE = 7;

    /**
     * Config file that the constructors without a path argument give the stub.
     */
    private static final String CONFIG_FILE = "resolv.conf";

  /**
   * The only field, so authentication, identity and cleanup settings are held by the stub. One
   * DirectoryService stands for one stub session.
   */
  private DirectoryStub m_DSstub;

  //add custom location
  public void addCustomLocation(CustomLocation customLoc)
		  throws AuthenticationException, AccessDeniedException, RecordNotFoundException
  {
	  // No stub call happens until declareIdentity has left the stub authenticated.
	  if (!(m_DSstub.authenticated()) )
		  throw new AuthenticationException("Directory service has not been authenticated before adding the custom location.");

	  m_DSstub.addCustomLocation(customLoc);
  }

  //delete the custom location
  public void deleteCustomLocation(String customLocID)
		  throws AuthenticationException, AccessDeniedException, RecordNotFoundException
  {
	  if (!(m_DSstub.authenticated()) )
		  throw new AuthenticationException("Directory service has not been authenticated before deleting the custom location.");

	  m_DSstub.deleteCustomLocation(customLocID);
  }

    /**
     * Overloaded with getID(Digits) below. This form passes no lookup key, so the stub answers
     * from its own session.
     */
    public UserID getID() throws AuthenticationException, AccessDeniedException, RecordNotFoundException{
    if (m_DSstub.authenticated())
      return m_DSstub.getID();
    else
      throw new AuthenticationException( "Directory service has not been authenticated before retrieving the ID.");
    }
	
	public Vector getDefaultLocationByExtension(Digits ext)
		throws AuthenticationException, AccessDeniedException, RecordNotFoundException {
		// Default locations come back as a raw Vector whose element type only the stub defines.
		if (m_DSstub.authenticated())
			return m_DSstub.getDefaultLocationByExtension(ext);
		else
			throw new AuthenticationException(
				"Directory service has not been authenticated before getting default locations.");
	}
	
	//get user ID of a given extension
	public UserID getID(Digits extension)
		throws AuthenticationException, AccessDeniedException, RecordNotFoundException {
		// Reverse of getExtension(UserID): maps an extension to a user ID.
		if (m_DSstub.authenticated())
			return m_DSstub.getID(extension);
		else
			throw new AuthenticationException(
				"Directory service has not been authenticated before getting a user ID of a given extension.");
	}

	/**
	 * Returns a LocationList, while getDefaultLocationByExtension and getCustomLocationByExtension
	 * return raw Vectors.
	 */
	public LocationList getLocationListByExtension(Digits ext)
		throws AuthenticationException, AccessDeniedException, RecordNotFoundException {
		if (m_DSstub.authenticated())
			return m_DSstub.getLocationListByExtension(ext);
		else
			throw new AuthenticationException(
				"Directory service has not been authenticated before getting location list from a given extension.");
	}

	/**
	 * The result can be compared with the access-level constants above.
	 */
	public int getAccessLevel() throws AuthenticationException{
		if (m_DSstub.authenticated())
			return m_DSstub.getAccessLevel();
		else	
			throw new AuthenticationException( "Directory service has not been authenticated before retrieving the access level.");
	}

	/**
	 * When no DSComm is given, the stub receives null. When no config path is given, it receives
	 * CONFIG_FILE.
	 */
	public DirectoryService() throws DirectoryServiceException { m_DSstub = new DirectoryStub(CONFIG_FILE, null);}
	public DirectoryService(String configFile) throws DirectoryServiceException { m_DSstub = new DirectoryStub(configFile, null); }
	public DirectoryService(DSComm dsComm) throws DirectoryServiceException { m_DSstub = new DirectoryStub(CONFIG_FILE, dsComm); }
	public DirectoryService(String configFile, DSComm dsComm) 
		throws DirectoryServiceException { m_DSstub = new DirectoryStub(configFile, dsComm); }

	public String getCustomMessageByID(UserID ID) throws AuthenticationException, AccessDeniedException, RecordNotFoundException{
		// Works in two steps. It first resolves ID to an extension through this class's
		// getExtension, which repeats the authentication check. It then fetches the message stored
		// for that extension, and a lookup failure in either step propagates.
		if (m_DSstub.authenticated())
			return m_DSstub.getCustomMessageByExt(getExtension(ID));
		else
			throw new AuthenticationException( "Directory service has not been authenticated before retrieving custom message.");
	}

	// only declares the identity if not yet authenticated
  public void declareIdentity(UserID ID, Password pin) throws AuthenticationException{
      // Once the stub is authenticated, later calls are ignored without error, so using another
      // identity needs a new DirectoryService.
      if (!m_DSstub.authenticated())
          m_DSstub.declareIdentity(ID, pin);
  }

  /**
   * type is passed through unchanged; this class gives it no meaning.
   */
  public void unregisterLocation(int type, Location loc)
      throws AuthenticationException, AccessDeniedException, RecordNotFoundException{
      if (m_DSstub.authenticated())
	    m_DSstub.unregisterLocation(type, loc);
      else
	    throw new AuthenticationException( "Directory service has not been authenticated before un-registering a location.");
  }

  //get list of custom locations associated with a given extension
	public Vector getCustomLocationByExtension(Digits ext)
  		throws AuthenticationException, AccessDeniedException, RecordNotFoundException
	{
  		if (m_DSstub.authenticated())
			return m_DSstub.getCustomLocationByExtension(ext);
  		else
	  		throw new AuthenticationException( "Directory service has not been authenticated before getting custom locations.");
	}

  /**
   * No-argument counterpart of getCustomMessageByID; which record it reads is left to the stub.
   */
  public String getCustomMessage() throws AuthenticationException, AccessDeniedException, RecordNotFoundException{
	  if (m_DSstub.authenticated())
		  return m_DSstub.getCustomMessage();
	  else
		  throw new AuthenticationException( "Directory service has not been authenticated before retrieving custom message.");
  }

  public void setCustomMessage(String msg) throws AuthenticationException, AccessDeniedException, RecordNotFoundException
  {
      if (m_DSstub.authenticated())
          m_DSstub.setCustomMessage(msg);
      else
	      throw new AuthenticationException( "Directory service has not been authenticated before setting custom message.");
  }

  /**
   * Not guarded by authentication, so cleanup can be switched before or after declareIdentity; the
   * setting is forwarded to the stub.
   */
  public void setCleanUp(boolean autoCleanUp){ m_DSstub.setCleanUp(autoCleanUp); }

  /**
   * Also declares DirectoryServiceException for stub failures beyond authentication and lookup.
   */
  public void removeUser(Digits ext)
			throws AuthenticationException, AccessDeniedException, RecordNotFoundException, DirectoryServiceException {
		
		if (m_DSstub.authenticated())
			m_DSstub.removeUser(ext);
		else
			throw new AuthenticationException("Directory service has not been authenticated before removing a user.");
	}

  public Digits getExtension() throws AuthenticationException, AccessDeniedException, RecordNotFoundException{
      if (m_DSstub.authenticated())
          return m_DSstub.getExtension();
      else
	      throw new AuthenticationException( "Directory service has not been authenticated before retrieving the Extension.");
  }

  /**
   * Counterpart of unregisterLocation, taking the same type and Location pair.
   */
  public void registerLocation(int type, Location loc)
      throws AuthenticationException, AccessDeniedException, RecordNotFoundException {
			if (m_DSstub.authenticated())
	      m_DSstub.registerLocation(type, loc);
			else
	      throw new AuthenticationException(
					"Directory service has not been authenticated before registering a location.");
  }

  //get extension from a user's ID
	public Digits getExtension(UserID id)
  		throws AuthenticationException, AccessDeniedException, RecordNotFoundException
    {
  		if (m_DSstub.authenticated())
	      return m_DSstub.getExtension(id);
  		else
	      throw new AuthenticationException(
	              "Directory service has not been authenticated before getting a extension of a given user ID.");
	}

	//get location list for a given user ID
	public LocationList getLocationListByID(UserID ID)
  		throws AuthenticationException, AccessDeniedException, RecordNotFoundException
    {
  		if (m_DSstub.authenticated())
	      return m_DSstub.getLocationListByID(ID);
  		else
	      throw new AuthenticationException(
	              "Directory service has not been authenticated before getting location list from a given user ID.");
	}

	/**
	 * The caller chooses the extension here. The overload below takes a digit count instead and
	 * returns the Digits the stub produces.
	 */
	public void addUser(UserID id, Digits extension, Password pin, int accessLevel, String customMessage)
      throws AuthenticationException, AccessDeniedException, RecordAlreadyExistsException,
      DirectoryServiceException {
      if (m_DSstub.authenticated())
	      m_DSstub.addUser(id, extension, pin, accessLevel, customMessage);
      else
	      throw new AuthenticationException( "Directory service has not been authenticated before adding a new user.");
  }

    /**
     * No range check on digitCount happens here; the Digits returned is whatever the stub gives
     * back for the new user.
     */
    public Digits addUser(UserID id, int digitCount, Password pin, int accessLevel, String customMessage)
	    throws AuthenticationException, AccessDeniedException, RecordAlreadyExistsException,
	    DirectoryServiceException {
	    if (m_DSstub.authenticated())
		    return m_DSstub.addUser(id, digitCount, pin, accessLevel, customMessage);
	    else 
		    throw new AuthenticationException( "Directory service has not been authenticated before adding a new user.");
    }

    /**
     * Forwards both PINs; the two-argument form below forwards only the new one.
     */
    public void setPIN(UserID id, Password oldPin, Password newPin)
      throws AuthenticationException, AccessDeniedException, RecordNotFoundException {
	    if (m_DSstub.authenticated()) {
		    m_DSstub.setPIN(id, oldPin, newPin);
	    } else {
	      throw new AuthenticationException(
	              "Directory service has not been authenticated before changing the PIN.");
	    }
    }

  public void setPIN(UserID id, Password newPin)
      throws AuthenticationException, AccessDeniedException, RecordNotFoundException {
      if (m_DSstub.authenticated())
	      m_DSstub.setPIN(id, newPin);
      else
	      throw new AuthenticationException( "Directory service has not been authenticated before changing the PIN.");
    }

	/**
	 * Returns the stub's raw Vector as is.
	 */
	public Vector dumpAllUsers()
		throws AuthenticationException, AccessDeniedException, RecordNotFoundException, DirectoryServiceException {
		
		if (m_DSstub.authenticated())
			return m_DSstub.dumpAllUsers();
		else
			throw new AuthenticationException(
				"Directory service has not been authenticated before dumping all users.");
	}

	/**
	 * Takes the location as a String, unlike registerLocation, which takes a Location object.
	 */
	public void setDefaultLocation(String loc)
		throws AuthenticationException, AccessDeniedException, RecordNotFoundException {
		if (m_DSstub.authenticated())
			m_DSstub.setDefaultLocation(loc);
		else
			throw new AuthenticationException(
				"Directory service has not been authenticated before setting custom location.");
	}

}
