package cnrg.itx.ds;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Wraps DSComm. Each directory key is a user ID or extension string followed by a domain suffix
 * from the stub. Methods that use m_Extension need a prior successful declareIdentity; otherwise
 * m_Extension is null and they throw NullPointerException.
 */
class DirectoryStub
{
	/** user ID declared by the user */
	private UserID m_ID = null;
	/** account extension */
	private Digits m_Extension = null;
	/** access level of the privilege, 0, 9, 99, 100 */
	private int  m_AccessLevel = DirectoryService.NULL_ACCESS_LEVEL;

	/** communication stub for directory services */
	private DSComm m_Stub = null;

	/** extension of gatewaysrv, useful for TMO  */
	private Digits m_gatewaysrvExt = null;
	
	/** for client who want to rely on server to release unused socket resource */
	private boolean m_AutoCleanUp = true;

    /** set a default location
      * @param	defaultLoc	default location
      */
    public void setDefaultLocation(String defaultLoc) throws AccessDeniedException
    {
		byte[] tempByteArray = null;

        tempByteArray = getFormatByteArray(m_Extension.toString() + m_Stub.getExt2DefaultLocListDomain());

		ArrayRecords ret = m_Stub.getRecord(tempByteArray);
		Location tempDefaultLocation = new Location(defaultLoc);

		// The dialable check comes before the delete, so a rejected location leaves the stored
		// defaults as they were.
		if (tempDefaultLocation.isDialable())  // can't be dialable
			throw new AccessDeniedException("Error: Dialable location is not allowed to be added as the default location.");
		else
		{
			// Clearing the domain first leaves exactly one default location stored after this
			// call.
			m_Stub.deleteRecord(tempByteArray, null);  // delete everything in this domain
			m_Stub.addRecord(tempByteArray, getFormatByteArray(defaultLoc));
		}

		tempByteArray = null;
    }

    /** delete a custom location and related
     * @param	customLoc custom location path name
     */
    public void deleteCustomLocation(String customLoc) throws AccessDeniedException, RecordNotFoundException
    {
        byte[] tempByteArray = null;

        tempByteArray = getFormatByteArray(m_Extension.toString() + m_Stub.getExt2CustomLocListDomain());

        boolean found = false;
        ArrayRecords ret = m_Stub.getRecord(tempByteArray);
        if (ret.count() > 0)
        {
            for (String s = ret.first(); s != null; s = ret.next())
            {
                if (s.equals(customLoc))
                {
                    found = true;
                    break;
                }
            }
        }
        // An unknown path throws before either record is deleted.
        if (!found)
            throw new RecordNotFoundException("Error: No record found");

        m_Stub.deleteRecord(tempByteArray, getFormatByteArray(customLoc));

        tempByteArray = null;

        // The custom location record is keyed by the path itself, so it is removed separately from
        // the extension's path list.
        tempByteArray = getFormatByteArray(customLoc + m_Stub.getCustomLocDomain());
        m_Stub.deleteRecord(tempByteArray, null); // no need to have a targetRec

        tempByteArray = null;
    }

	///
	/// 		I. Public methods for use after successful user authentication
	///

	/** get user ID declared  
	* @return  declared user ID
	* @exception  just return what has been declared without sending any message to the server
	*/
	public UserID getID()
	 {
		 return m_ID;
	 }

    /** get the extension of the directory stub user

     * @return extension of the directory stub user
     */
    public Digits getExtension()
    {
        return m_Extension;
    }

	/** get the extension associated with a user ID
	 * @param  userID	user ID
	 * @return extension
	 * @exception  AccessDeniedException
	 * @exception  RecordNotFoundException
	 */
	public Digits getExtension(UserID userID) throws AccessDeniedException, RecordNotFoundException
	{
		byte[] tempByteArray = getFormatByteArray(userID.toString() + m_Stub.getUserID2ExtDomain());

		ArrayRecords ret = m_Stub.getRecord(tempByteArray);

		// Only the first stored extension is returned when several exist.
		if (ret.count() > 0)
			return new Digits(ret.first());
		else
			throw new RecordNotFoundException("Error: No record found");
	}

	/** get the user ID associated with an extension
	 * @param  extension
	 * @return user ID
	* @exception  AccessDeniedException
	* @exception  RecordNotFoundException
	 */
	public UserID getID(Digits extension) throws AccessDeniedException, RecordNotFoundException
	{
		byte[] tempByteArray = getFormatByteArray(extension.toString() + m_Stub.getExt2UserDomain());

		ArrayRecords ret = m_Stub.getRecord(tempByteArray);

		if (ret.count() > 0)
		{
			// The customer record stored under the extension carries the user ID. Only the first
			// record is used.
			CustomerRecord myRecord = new CustomerRecord(ret.first());
			return myRecord.getUserID();
		}
		else 
			throw new RecordNotFoundException("Error: No record found");		
	}

	/** declare the identity of the stub user and authenticate it with the password
	 * @param userID	user ID
	 * @param password	password of the user
	 * @exception AuthenticationException
	 */
	public void declareIdentity(UserID userID, Password password) throws AuthenticationException
	{
		ArrayRecords ret = m_Stub.getRecord(getFormatByteArray(userID.toString() + m_Stub.getUserID2SecDomain()));

		if (ret.count() <= 0)
			throw new AuthenticationException("Fail to locate user record associated with " + userID.toString());

		AuthenticateRecord myRecord = new AuthenticateRecord(ret.first());

		if (password.verified(myRecord))
		{
			m_ID = userID;

			// map the stored access level onto 0, 9, 99 or 100
			int accessLevel = myRecord.getAccessLevel();
			// The stored level maps to one of four steps: 5 becomes 9, 50 becomes 99, 150 becomes
			// 100, and 0 or a negative value becomes 0. authenticated() and the admin checks
			// compare against these mapped values only.
			if (accessLevel > DirectoryService.NULL_ACCESS_LEVEL && accessLevel <= DirectoryService.USER_ACCESS_LEVEL)
				m_AccessLevel = DirectoryService.USER_ACCESS_LEVEL;
			else if (accessLevel > DirectoryService.USER_ACCESS_LEVEL && accessLevel <= DirectoryService.SERVER_ACCESS_LEVEL)
				m_AccessLevel = DirectoryService.SERVER_ACCESS_LEVEL;
			else if (accessLevel >= DirectoryService.ADM_ACCESS_LEVEL)
				m_AccessLevel = DirectoryService.ADM_ACCESS_LEVEL;
			else
				m_AccessLevel = DirectoryService.NULL_ACCESS_LEVEL;

			ArrayRecords extRet = m_Stub.getRecord(getFormatByteArray(m_ID.toString() + m_Stub.getUserID2ExtDomain()));

			if (extRet.count() > 0)
			{
				m_Extension = new Digits(extRet.first());

				// A clean-up thread starts only when an extension was found and auto clean-up is
				// on. It starts once per successful declareIdentity call.
				if (m_AutoCleanUp)
				{
					Thread cleanUpThread = new CleanUpThread(m_Extension, m_Stub);
					try
					{
						// If lowering the priority is refused, the thread still starts at its inherited
						// priority.
						cleanUpThread.setPriority(Thread.MIN_PRIORITY);
					}
					catch (SecurityException | IllegalArgumentException e)
					{ }
					cleanUpThread.start();
				}
			}
			else
				throw new AuthenticationException("Fail to retrieve user extension during declareIdentity");
		}
		else
			throw new AuthenticationException("Fail to authenticate from a given user ID and password");
	}

	/** get user's default location from the database by an extension
	 * @param extension to be searched
	 * @return default location
	 * @exception AccessDeniedException 
	 * @exception RecordNotFoundException
	 */
    public Vector getDefaultLocationByExtension (Digits extension) throws AccessDeniedException, RecordNotFoundException
    {
        byte[] tempByteArray = null;
		Vector myDefaultLocationVector = new Vector();

       	tempByteArray = getFormatByteArray(extension.toString() + m_Stub.getExt2DefaultLocListDomain());
		ArrayRecords ret = m_Stub.getRecord(tempByteArray);

		if (ret.count() > 0)
		{
			for (String s = ret.first(); s != null; s = ret.next())
			{
				Location tempLocation = new Location(s);
				myDefaultLocationVector.addElement(tempLocation);
			}
		}
			
		tempByteArray = null;
		ret = null;

		return myDefaultLocationVector;
    }
	
	/** Get all locations by an extension. gatewaysrv's extension is obtained if needed
	  * @param extension	user's extension
	  * @return a location list object which contains all available locations. If no location has been registered, the list is empty.
		* @exception  AccessDeniedException
		* @exception  RecordNotFoundException
	*/
	public LocationList getLocationListByExtension(Digits extension) throws AccessDeniedException, RecordNotFoundException
	{	
		ArrayRecords ret = null;
		byte[] tempByteArray;
		
		LocationList locationList = new LocationList();


		tempByteArray = getFormatByteArray(extension.toString() + m_Stub.getExt2UserDomain());
		ret = m_Stub.getRecord(tempByteArray);

		// An extension with no customer record falls back to the gateway user's extension. That
		// extension is looked up once and then cached in m_gatewaysrvExt for the life of this
		// stub.
		if (ret.count() <= 0)
		{
			if (m_gatewaysrvExt == null)
			{
				// extension was not specified or wrong extension for this user, then get gatewaysrv ext.
				tempByteArray = getFormatByteArray(m_Stub.getGatewayUserID() + m_Stub.getUserID2ExtDomain());
				ret = m_Stub.getRecord(tempByteArray);

				if (ret.count() <= 0)
				   throw new RecordNotFoundException("Failed: gatwaysrv is not registered in the directory database !!\n");
				else
				   m_gatewaysrvExt = new Digits(ret.first());
			}

			return getLocationList(m_gatewaysrvExt);
		}
		else
			return getLocationList(extension);
	}

	/** get the access level that the user declares   
	 * @return the access level that the user declares     e.g. 0, 9, 99, 100
	 */
    public int getAccessLevel()
    {
        return m_AccessLevel;
    }

	/** get a vector of custom IP location object by extension
	 * @param  extension
	 * @return a vector of custom location records associated with this extension. Return an empty vetor if no record was found. Basically it is programmer responsible to check the returned vector.
	 * @exception AccessDeniedException 
	 * @exception RecordNotFoundException
	 */
    public Vector getCustomLocationByExtension (Digits extension) throws AccessDeniedException, RecordNotFoundException
    {
        byte[] tempByteArray = null;
		Vector customLocVec = new Vector();

        tempByteArray = getFormatByteArray(extension.toString() + m_Stub.getExt2CustomLocListDomain());
		ArrayRecords ret = m_Stub.getRecord(tempByteArray);

		if (ret.count() > 0)
		{
			byte[] tempByteArray2 = null;
			ArrayRecords myRecord = null;

			for (String s = ret.first(); s != null; s = ret.next())
			{
				tempByteArray2 = getFormatByteArray(s + m_Stub.getCustomLocDomain());
				myRecord = m_Stub.getRecord(tempByteArray2);
				// A path that does not resolve to exactly one custom location record is skipped,
				// so the result may hold fewer entries than the path list.
				if (myRecord.count() != 1)
					continue;   // isolate this entry
				else
				{
					CustomLocation customLoc = new CustomLocation(myRecord.first()); 
					customLocVec.addElement(new CustomLocationRecord(s, customLoc));
					customLoc = null;
				}
				myRecord = null;
			}
			tempByteArray2 = null;
			ret = null;

			return customLocVec;
		}
		else
		{
			ret = null;
			return customLocVec;
		}
    }

	/** get user's custom message    
	 * @return user custom message
	 */
	public String getCustomMessage() throws AccessDeniedException, RecordNotFoundException
	{
		byte[] tempByteArray = getFormatByteArray(m_Extension.toString() + m_Stub.getExt2UserDomain());
		ArrayRecords ret = m_Stub.getRecord(tempByteArray);

		if (ret.count() > 0)
		{
			CustomerRecord myRecord = new CustomerRecord(ret.first());
			return myRecord.getCustomMsg();
		}
		else 
			throw new RecordNotFoundException("Error: No record found");		
	}

	/** set user's custom message    
	 * @param  specific message user wants to set 
	 */
	public void setCustomMessage(String message) throws AccessDeniedException, RecordNotFoundException
	{
		CustomerRecord myRecord = new CustomerRecord(m_ID, message);

		// The delete followed by an add replaces the customer record. The user ID in it comes from
		// the declared identity.
		m_Stub.deleteRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2UserDomain()), null);
		m_Stub.addRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2UserDomain()),
		   getFormatByteArray(myRecord.toString()));
	}

    /** check if the user is allowed to access the directory
     * @return boolean value for authenticated user ID
     */
    public boolean authenticated()
    {   
        // True for any non-zero mapped level, that is, after declareIdentity found a stored level
        // above 0.
        if (m_AccessLevel != DirectoryService.NULL_ACCESS_LEVEL)
        {   
            return true;
        }   
        else
        {   
            return false;
        }   
    }

	///
	///		II. Public methods for administrator or privilege user
	///

	/** whether or not True clientStub is set autocleanup mode
	  * @param	autoCleanUp	false to disable autocleanup mode
	*/
	public void setCleanUp(boolean autoCleanUp)
	{
		// Only affects later declareIdentity calls; a clean-up thread already started is not
		// touched.
		m_AutoCleanUp = autoCleanUp;
	}

	/** remove User
     * @param extension of the user to be removed
     * @exception AccessDeniedException
     * @exception RecordNotFoundException
     * @exception DirectoryServiceException
	*/
	public void removeUser(Digits extension) throws AccessDeniedException, RecordNotFoundException, DirectoryServiceException
	{
		// Only a mapped access level of 100 may remove users.
		if (m_AccessLevel >= DirectoryService.ADM_ACCESS_LEVEL)
		{
        	ArrayRecords ret = m_Stub.getRecord(getFormatByteArray(extension + m_Stub.getExt2UserDomain()));
        	// Removal goes ahead only when exactly one customer record is stored for the
        	// extension. Zero or several records throw without deleting anything.
        	if (ret.count() == 1)
        	{
            	CustomerRecord myRecord = new CustomerRecord(ret.first());

            	// Removes the extension from the distribution domain for its digit count, so the
            	// auto-assigning addUser no longer sees it as taken.
            	m_Stub.deleteRecord(getFormatByteArray(m_Stub.getExtDistribDomain(extension.count())),
               	    getFormatByteArray(extension.toString()));
            	m_Stub.deleteRecord(getFormatByteArray(myRecord.getUserID().toString() + m_Stub.getUserID2SecDomain()), null);
            	m_Stub.deleteRecord(getFormatByteArray(myRecord.getUserID().toString() + m_Stub.getUserID2ExtDomain()), null);
            	m_Stub.deleteRecord(getFormatByteArray(extension.toString() + m_Stub.getExt2UserDomain()), null);

            	// delete possible trackingLocation
            	m_Stub.deleteRecord(getFormatByteArray(extension.toString() + m_Stub.getExt2RoamLocDomain()), null);
            	m_Stub.deleteRecord(getFormatByteArray(extension.toString() + m_Stub.getExt2DynamicLocListDomain()), null);
            	m_Stub.deleteRecord(getFormatByteArray(extension.toString() + m_Stub.getExt2DefaultLocListDomain()), null);

            	// after getting the user record, remove user from the registration database
            	ArrayRecords customRet = m_Stub.getRecord(getFormatByteArray(extension.toString() +
						m_Stub.getExt2CustomLocListDomain()));
            	m_Stub.deleteRecord(getFormatByteArray(extension.toString() + m_Stub.getExt2CustomLocListDomain()), null);

            	if (customRet.count() > 0)
					// delete each user's custom location record
            	{
            		byte[] tempByteArray2 = null;
            		for (String s = customRet.first(); s != null; s = customRet.next())
            		{
                		tempByteArray2 = getFormatByteArray(s + m_Stub.getCustomLocDomain());
                		m_Stub.deleteRecord(tempByteArray2, null);
            		}
            		tempByteArray2 = null;
            	}
			}
        	else if (ret.count() == 0)
            {
                throw new DirectoryServiceException("ERROR: No user is associated with this extension !!");
            }
            else if (ret.count() > 1)
            {
               throw new DirectoryServiceException("ERROR: More than one user is associated with this extension !!");
            }
		}
		else
		{
			throw new AccessDeniedException("Failed: Access Denied.");
		}
	}

	/** remove a location of an extension
	  * @param type	location type
	  * @param targetLocation location to be unregistered
	  * @exception AccessDeniedException
	  * @exception RecordNotFoundException
	*/
    public void unregisterLocation(int type, Location targetLocation) throws AccessDeniedException, RecordNotFoundException
	{
		byte[] tempByteArray = null;

		// Type 1 is roaming, 2 default, 3 dynamic. Any other type throws before anything is
		// deleted.
		if (type == Location.ROAMING)   // roaming location
        {
            // delete roamingLocation
            m_Stub.deleteRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2RoamLocDomain()), 
                getFormatByteArray(targetLocation.toString()));

            // also if there is a dynamicLocation waiting there, register it as roamingLocation
            m_Stub.deleteRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2DynamicLocListDomain()), 
                getFormatByteArray(targetLocation.toString()));
            tempByteArray = getFormatByteArray(m_Extension.toString() + m_Stub.getExt2DynamicLocListDomain());
            ArrayRecords ret = m_Stub.getRecord(tempByteArray);

            // After the roaming target is removed, the first waiting dynamic location is promoted.
            // It is added as roaming and taken out of the dynamic list.
            if (ret.count() > 0)
            {
				String myRecord = ret.first();
                m_Stub.addRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2RoamLocDomain()), 
                    getFormatByteArray(myRecord));

                m_Stub.deleteRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2DynamicLocListDomain()),
                    getFormatByteArray(myRecord));
			}
		}
		else if (type == Location.DEFAULT)   // default location
		{
       		m_Stub.deleteRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2DefaultLocListDomain()), 
			   getFormatByteArray(targetLocation.toString()));
		}
		else if (type == Location.DYNAMIC)   // dynamic location
		{
       		m_Stub.deleteRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2DynamicLocListDomain()), 
			   getFormatByteArray(targetLocation.toString()));
		}
		else
			throw new AccessDeniedException("Error: location type is not supported");  // customLocation does not have local access

		tempByteArray = null;
	}

    /** register a location for an extension, legacy POTS phone is non-dialable
      * @param		type	location type
      * @param   targetLocation  location to be registered.
	*/
	public void registerLocation(int type, Location targetLocation) throws AccessDeniedException, RecordNotFoundException
    {
        byte[] tempByteArray = null;

        if (type == Location.ROAMING)   // roaming location
        {
            if (targetLocation.isDialable())
            {
                tempByteArray = getFormatByteArray(m_Extension.toString() + m_Stub.getExt2RoamLocDomain());
                ArrayRecords ret = m_Stub.getRecord(tempByteArray);
                if (ret.count() > 0)   // if there is an previous one, do the following
                {
                    // The previous roaming location (the first one stored) is kept as a dynamic
                    // location. The roaming domain is then emptied and refilled, so it holds only
                    // the new target.
                    m_Stub.addRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2DynamicLocListDomain()), 
                        getFormatByteArray(ret.first()));
					byte[] tempByteArray2 = getFormatByteArray(m_Extension.toString() + m_Stub.getExt2RoamLocDomain());
                    m_Stub.deleteRecord(tempByteArray2, null);   // delete everything in this domain
                    m_Stub.addRecord(tempByteArray2, getFormatByteArray(targetLocation.toString()));
                }
                else   // this applies only to the first time of adding the user's record
                    m_Stub.addRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2RoamLocDomain()),
                       getFormatByteArray(targetLocation.toString()));
            }
            else
                throw new AccessDeniedException("Error: Only dialable location is allowed to be added as roaming location.");
        }

        else if (type == Location.DEFAULT)   // default location
        {
            // Default locations must be non-dialable, while roaming and dynamic locations must be
            // dialable.
            if (!targetLocation.isDialable())  // can't have some weird looking string to be the directory server's track
            {
                m_Stub.addRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2DefaultLocListDomain()),
                      getFormatByteArray(targetLocation.toString()));
            }
            else
                throw new AccessDeniedException("Error: Dialable location is not allowed to be added as default location.");
		}
        else if (type == Location.DYNAMIC)   // dynamic location
		{
            if (targetLocation.isDialable())
            {
                m_Stub.addRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2DynamicLocListDomain()),
                      getFormatByteArray(targetLocation.toString()));
            }
            else
            throw new AccessDeniedException("Error: Only dialable location is allowed to be added as dynamic location.");
		}
		else
		{
			throw new AccessDeniedException("Error: Not supported in register location");
		}

		tempByteArray = null;
	}

	///
	///		III. Public methods for anybody to use
	///

    /**
      * add a custom location, for external use
      * @param location		custom location class
     */
    public void addCustomLocation(CustomLocation location) throws AccessDeniedException, RecordNotFoundException
    {
        ArrayRecords ret = m_Stub.getRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2CustomLocListDomain()));

		// my custom location path name is extension.index, where index is the number starting from 1.

		int index;

        // The new path index is the largest stored index plus one, for example entries 4321.1 and
        // 4321.3 give 4321.4. With no entries the index is 1. Each entry must have a dot followed
        // by an integer, or the tokenizer or parseInt throws.
        if (ret.count() > 0)
        {
			index = 1;
			StringTokenizer strFormat = null;
			for (String s = ret.first(); s != null; s = ret.next()) 
			{
				strFormat = new StringTokenizer(s, ".");
				strFormat.nextToken();
				int tmpIndex = Integer.parseInt(strFormat.nextToken());
				if (tmpIndex > index)
					index = tmpIndex;
			}

			index++;
		}
		else
			index = 1;

		String myCustomLocPath = m_Extension.toString() + "." + String.valueOf(index);

        m_Stub.addRecord(getFormatByteArray(m_Extension.toString() + m_Stub.getExt2CustomLocListDomain()),
                      getFormatByteArray(myCustomLocPath));
        m_Stub.addRecord(getFormatByteArray(myCustomLocPath + m_Stub.getCustomLocDomain()),
                      getFormatByteArray(location.toString()));
    }

	/** Get all locations by user ID. if user ID is a digitstring and is not registered with a  
	  * userID entry in the directory with the "register location" command, 
	  * then gatewaysrv extension will be retrieved
	  * @param userID	user ID
	  * @return a location list object which contains all available locations. If no location has been registered, the list is empty.
	  * @exception AccessDeniedException 
	  * @exception RecordNotFoundException 
	*/
	public LocationList getLocationListByID(UserID userID) throws AccessDeniedException, RecordNotFoundException
	{
		ArrayRecords ret = null;
		byte[] tempByteArray;
		Digits userExt = null;
		LocationList locationList = new LocationList();

		// assume that we are not changing UserID, only changing extension
		tempByteArray = getFormatByteArray(userID.toString() + m_Stub.getUserID2ExtDomain());
		ret = m_Stub.getRecord(tempByteArray);

		if (ret.count() > 0)
		{
    		userExt = new Digits(ret.first());
			return getLocationList(userExt);
		}
		else
		{
			// user had not been registered, but if the UserID could be coerced into numbers then do it
			try
			{
    			// Only a user ID that parses as a long falls back to the gateway's locations. Any
    			// other unknown ID, including numbers beyond the range of a long, is reported as
    			// not found.
    			Long.parseLong(userID.toString());
			}
			catch (NumberFormatException e)
			{
				throw new RecordNotFoundException("Error: user record not found");
			}


			if (m_gatewaysrvExt == null)
			{
				// extension was not specified or wrong extension for this user, then get gatewaysrv ext.
				tempByteArray = getFormatByteArray(m_Stub.getGatewayUserID() + m_Stub.getUserID2ExtDomain());
				ret = m_Stub.getRecord(tempByteArray);

				if (ret.count() <= 0)
				   throw new RecordNotFoundException("Failed: gatwaysrv is not registered in the directory database !!\n");
				else
				   m_gatewaysrvExt = new Digits(ret.first());
			}

			return getLocationList(m_gatewaysrvExt);
		}
	}

	/** get all locations by an extension
	  * @param extension	user's extension
	  * @return a location list object which contains all available locations. If no location has been registered, the list is empty.
	*/
	private LocationList getLocationList(Digits extension)
	{	
		byte[] tempByteArray = null;
		ArrayRecords ret = null;
		
		// The list is filled in this order: roaming, dynamic, custom, default. Callers receive the
		// locations in that order.
		LocationList locationList = new LocationList();

		tempByteArray = getFormatByteArray(extension.toString() + m_Stub.getExt2RoamLocDomain());
		ret = m_Stub.getRecord(tempByteArray);

		if (ret.count() > 0)
		{	
			for (String s = ret.first(); s != null; s = ret.next())
			{	
				locationList.add(new Location(s));
			}
		}

		tempByteArray = null;

		tempByteArray = getFormatByteArray(extension.toString() + m_Stub.getExt2DynamicLocListDomain());
		ret = m_Stub.getRecord(tempByteArray);

		if (ret.count() > 0)
		{	
			for (String s = ret.first(); s != null; s = ret.next())
			{	
				locationList.add(new Location(s));
			}
		}

		tempByteArray = null;

		tempByteArray = getFormatByteArray(extension.toString() + m_Stub.getExt2CustomLocListDomain());
		ret = m_Stub.getRecord(tempByteArray);

		if (ret.count() > 0)
		{
			byte[] tempByteArray2 = null;
			ArrayRecords customRecord = null;

			for (String s = ret.first(); s != null; s = ret.next())
			{	
				tempByteArray2 = getFormatByteArray(s + m_Stub.getCustomLocDomain());
				customRecord = m_Stub.getRecord(tempByteArray2);

				if (customRecord.count() > 0)
				{
					CustomLocation customLoc = new CustomLocation(customRecord.first());
					// A custom location adds its locations only while currentValid() is true.
					// Otherwise it is left out without an error.
					if (customLoc.currentValid())	
						locationList.add(customLoc.getLocationList());
					customLoc = null;
				}
				customRecord = null;
			}
			tempByteArray2 = null;
		}

		tempByteArray = null;

		tempByteArray = getFormatByteArray(extension.toString() + m_Stub.getExt2DefaultLocListDomain());
		ret = m_Stub.getRecord(tempByteArray);

		if (ret.count() > 0)
		{
			for (String s = ret.first(); s != null; s = ret.next())
			{	
				locationList.add(new Location(s));
			}
		}
		tempByteArray = null;
		ret = null;

		return locationList;
	}

	/**
	 * Add a user, only for extension with 7 digits or less, for internal use
	 * @param userID user ID 
	 * @param extension extension associated with the userID
	 * @param password password associated with the userID
	 * @param accessLevel access level assigned to the userID
	 * @param customMessage customer's initial custom message.
	 * @exception AccessDeniedException
	 * @exception RecordAlreadyExistsException
	 * @exception DirectoryServiceException
	 */
	public void addUser(UserID userID, Digits extension, Password password, int accessLevel, String customMessage) 
			throws AccessDeniedException, RecordAlreadyExistsException, DirectoryServiceException
	{
        // The digit count (1 to 7) is checked before the access level, so an invalid extension is
        // reported even to non-admin callers.
        if (extension.count() < DirectoryService.MIN_EXTENSION_SIZE || extension.count() > DirectoryService.MAX_EXTENSION_SIZE)
           throw new DirectoryServiceException("Invalid input for the 2nd parameter.");
        
		if (m_AccessLevel >= DirectoryService.ADM_ACCESS_LEVEL)
		{
			try
			{
				// getID throwing RecordNotFoundException means the extension is free. Any stored
				// record throws RecordAlreadyExistsException, which this catch does not absorb.
				getID(extension);
				throw new RecordAlreadyExistsException("The input extension has already been " +
						"assigned.  Please choose another new extension.");
			}
			catch (RecordNotFoundException rnf) // this is expected
			{ }

			// space checking is done on the server site, client site doesn't care
			addRecordsForAUser(userID, extension, password, accessLevel, customMessage);
		}
		else
		{
			throw new AccessDeniedException("Failed to addUser: Access Denied.");
		}
	}

	/** set custom authentication record including PIN and access level. This method can be called multiple
	  * times and directly replace the existing password.
	  * @param userID	user ID for a user
	  * @param password	new authentication password
	  * @exception AccessDeniedException
	  * @exception RecordNotFoundException
	  * @exception AuthenticationException
	*/
	public void setPIN(UserID userID, Password password) throws AccessDeniedException, RecordNotFoundException,
				AuthenticationException
	{
		if (m_AccessLevel >= DirectoryService.ADM_ACCESS_LEVEL)
		{
			ArrayRecords ret = null;

			// assume that we are not changing UserID, only changing extension
			ret = m_Stub.getRecord(getFormatByteArray(userID.toString() + m_Stub.getUserID2SecDomain()));

			if (ret.count() > 0)
			{
				AuthenticateRecord oldPassword = new AuthenticateRecord(ret.first());
				// The new authentication record keeps the access level already stored for that
				// user; only the password changes.
				AuthenticateRecord newPassword = new AuthenticateRecord(password, oldPassword.getAccessLevel());

				m_Stub.deleteRecord(getFormatByteArray(userID.toString() + m_Stub.getUserID2SecDomain()), null);
				m_Stub.addRecord(getFormatByteArray(userID.toString() + m_Stub.getUserID2SecDomain()),
						getFormatByteArray(newPassword.toString()));
			}
			else
				throw new AuthenticationException("Fail to locate user record associated with" +
							userID.toString());
		}
		else
		{
			throw new AccessDeniedException("Failed to setPIN: Access Denied.");
		}
	}

	/** set custom authentication record including PIN and access level. This method can be called multiple
	  * times and directly replace the existing password.
	  * @param userID	user ID for a user
	  * @param currentPassword	the current password in the database, this password will be verified with the password record in the database
	  * @param newPassword	new authentication password
	  * @exception AccessDeniedException
	  * @exception RecordNotFoundException
	  * @exception AuthenticationException, reason could be that the new password is the same as the current password!
	*/
	public void setPIN(UserID userID, Password currentPassword, Password newPassword) throws AccessDeniedException,
				RecordNotFoundException, AuthenticationException
	{
		// Callers may change only the password of the identity they declared.
		if (m_ID.equals(userID))
		{
			// compare currentPassword with new Password
			if (currentPassword.verified(newPassword))
				throw new AuthenticationException("Fail to change the password: new password is identical to the current password.");
			
			ArrayRecords ret = null;

			// assume that we are not changing UserID, only changing extension
			ret = m_Stub.getRecord(getFormatByteArray(userID.toString() + m_Stub.getUserID2SecDomain()));

			if (ret.count() > 0)
			{
				// compare currentPassword with the current password in the database
				if (! currentPassword.verified(new AuthenticateRecord(ret.first())))
   					throw new AuthenticationException("Fail to change the password: current password input is invalid.");
				else
				{
					// The new record stores the session's mapped level, so a stored level of 50 is
					// written back as 99.
					AuthenticateRecord newRecord = new AuthenticateRecord(newPassword, m_AccessLevel);

					m_Stub.deleteRecord(getFormatByteArray(userID.toString() + m_Stub.getUserID2SecDomain()), null);
					m_Stub.addRecord(getFormatByteArray(userID.toString() + m_Stub.getUserID2SecDomain()),
							getFormatByteArray(newRecord.toString()));
				}

			}
			else
				throw new AuthenticationException("Fail to locate user record associated with" +
							userID.toString());
		}
		else
		{
			throw new AccessDeniedException("Fail to change the password: user ID input is invalid.");
		}
	}

	/**
	 * Add a user with automatically assigned extension, for internal use
	 * @param userID user ID 
	 * @param digitCount extension digit count number associated with the userID
	 * @param password password associated with the userID
	 * @param accessLevel access level assigned to the userID
	 * @param customMessage customer's initial custom message.
	 * @return extension assigned to this new user
	 * @exception AccessDeniedException
	 * @exception RecordAlreadyExistsException
	 * @exception DirectoryServiceException
	 */
	public Digits addUser(UserID userID, int digitCount, Password password, int accessLevel, String customMessage) 
			throws AccessDeniedException, RecordAlreadyExistsException, DirectoryServiceException
	{
        if (digitCount < DirectoryService.MIN_EXTENSION_SIZE || digitCount > DirectoryService.MAX_EXTENSION_SIZE)
           throw new DirectoryServiceException("Invalid input for the 2nd parameter.");
        
		if (m_AccessLevel >= DirectoryService.ADM_ACCESS_LEVEL)
		{
			try
			{
				// A user ID that already has an extension is rejected. Only
				// RecordNotFoundException lets the add continue.
				getExtension(userID);
				throw new RecordAlreadyExistsException("Failed to addUser: The input UserID already exists " +
					"in the directory.  Please choose another new UserID.");
			}
			catch (RecordNotFoundException rnf) // this is expected
			{ }

			// get all available numbers
            byte[] tempByteArray = getFormatByteArray(m_Stub.getExtDistribDomain(digitCount));

			ArrayRecords ret = m_Stub.getRecord(tempByteArray);

			// The search starts at the smallest number with digitCount digits, 10^(digitCount-1);
			// for example, digitCount 4 gives 1000. When the domain is empty, that number is used
			// as is. Otherwise the largest stored number (or the start, if larger) plus one is
			// used, so stored 1000 and 1003 give 1004.
			int index = 1;
			for (int i = digitCount; i > 1; i--)
				index = index * 10;

			if (ret.count() > 0)
			{
        		/** search for the largest number in the domain */
        		for (String s = ret.first(); s != null; s = ret.next())
        		{
            		// Every entry in the distribution domain must parse as an int. A non-numeric
            		// entry throws NumberFormatException out of addUser.
            		int extensionNo = Integer.parseInt(s);

            		if (index < extensionNo)
                		index = extensionNo;
        		}

				index ++;
			}
			else if (ret.count() < 0)
				throw new DirectoryServiceException("Failed: DS_DOMAIN errors.");
			
			Digits candidateExtension = new Digits(String.valueOf(index));

			// The next number can spill into one more digit, for example 9999 + 1 = 10000 for
			// digitCount 4. That case is refused here, before any record is written.
			if (candidateExtension.count() > digitCount)
				throw new AccessDeniedException("Failed to addUser.");

			addRecordsForAUser(userID, candidateExtension, password, accessLevel, customMessage);
			return candidateExtension;
		}
		else
		{
			throw new AccessDeniedException("Failed to addUser: Access Denied.");
		}
	}
	
	/** add records into the client database given information retrieved.  Please make sure that database searching has been done before calling this method
	 */
	private void addRecordsForAUser(UserID userID, Digits extension, Password password, int accessLevel, String customMessage)
	{
		/** the authenticated record */
		AuthenticateRecord newAuthenticateRecord = new AuthenticateRecord(password, accessLevel);

		/** the customer record */
		CustomerRecord myRecord = new CustomerRecord(userID, customMessage);

		// at this moment an extension has been found
		m_Stub.addRecord(getFormatByteArray(m_Stub.getExtDistribDomain(extension.count())), getFormatByteArray(extension.toString()));
		// Four records are written: distribution entry, authentication, user ID to extension, and
		// extension to customer. No lookup is made here, so callers must check for duplicates
		// first.
		m_Stub.addRecord(getFormatByteArray(userID.toString() + m_Stub.getUserID2SecDomain()), 
					getFormatByteArray(newAuthenticateRecord.toString()));
		m_Stub.addRecord(getFormatByteArray(userID.toString() + m_Stub.getUserID2ExtDomain()), 
					getFormatByteArray(extension.toString()));
		m_Stub.addRecord(getFormatByteArray(extension.toString() + m_Stub.getExt2UserDomain()), 
					getFormatByteArray(myRecord.toString()));
		// initially no location is assigned
	}

    /** dump all users in the range
     * @return  vector of user information or return empty vector if none exist
	* @exception AccessDeniedException
	* @exception RecordNotFoundException
	* @exception DirectoryServiceException
     */
    public Vector dumpAllUsers() throws AccessDeniedException, RecordNotFoundException, DirectoryServiceException
    {
		Vector retVector = new Vector();
		int currentMinSubDomain;

		// Callers whose mapped level is not 100 skip the lowest extension sub-domain.
		if (m_AccessLevel != DirectoryService.ADM_ACCESS_LEVEL)
		{
			currentMinSubDomain = m_Stub.getMinSubDomain() + 1;
		}
		else
		{
			currentMinSubDomain = m_Stub.getMinSubDomain();
		}

		// Each sub-domain index is a digit count, passed to getExtDistribDomain like
		// extension.count() elsewhere.
		for (int i = currentMinSubDomain; i <= m_Stub.getMaxSubDomain(); i ++)
		{
			byte[] tmpByteArray = getFormatByteArray(m_Stub.getExtDistribDomain(i));
			
			ArrayRecords ret = m_Stub.getRecord(tmpByteArray);

			String ext; 

			if (ret.count() > 0)
			{
           		for (ext = ret.first(); ext != null; ext = ret.next())
				{
                	byte[] checkByteArray = getFormatByteArray(ext + m_Stub.getExt2UserDomain());

                	ArrayRecords checkRet = m_Stub.getRecord(checkByteArray);
                	
					if (checkRet.count() == 1)
                	{
                    	CustomerRecord myRecord = new CustomerRecord(checkRet.first());

						byte[] trackByteArray = getFormatByteArray(ext + m_Stub.getExt2RoamLocDomain());
						checkRet = m_Stub.getRecord(trackByteArray);
						Location myRoamLoc = null;
						if (checkRet.count() > 0)
							myRoamLoc = new Location(checkRet.first());

						// Several roaming locations are only logged; the first one is reported.
						if (checkRet.count() > 1)
							System.out.println("In dumpAllUsers: User " + myRecord.getUserID().toString() + " has more than one roaming location!!");

						retVector.addElement(new UserProperty(myRecord.getUserID(), Integer.parseInt(ext), myRoamLoc, myRecord.getCustomMsg()));
                	}
                	else if (checkRet.count() == 0)
                	{
                    	// A distribution entry with no customer record is only logged, and the
                    	// dump continues.
                    	System.out.println("ERROR: No user is associated with this extension: " + ext + " !!");  // there is no other way to handle a cross checking error but printing it to somewhere
                	}
                	else if (checkRet.count() > 1)
                	{
                    	// A duplicate customer record aborts the whole dump and discards the users
                    	// already collected.
                    	throw new DirectoryServiceException("ERROR: More than one user is associated with this extension: " + ext + " !!");
					}
            	} // end of for-loop
			}
		}
		
		return retVector;
    }

    /** get user's custom message 
     * @param   extension   extension
     * @return user custom message
     */
    public String getCustomMessageByExt(Digits extension) throws AccessDeniedException, RecordNotFoundException
    {
        byte[] tempByteArray = getFormatByteArray(extension.toString() + m_Stub.getExt2UserDomain());
        ArrayRecords ret = m_Stub.getRecord(tempByteArray);

        if (ret.count() > 0)
        {
            CustomerRecord myRecord = new CustomerRecord(ret.first());
            return myRecord.getCustomMsg();
        }
        else
            throw new RecordNotFoundException("Error: No record found");
    }

    /** provide a preloaded string and return a null-terminated byte array
	 */
	private byte[] getFormatByteArray(String s)
	{
		StringBuffer tempBuffer = new StringBuffer();
		tempBuffer.append(s);
		// Every key and value sent through DSComm is null-terminated by this method. The bytes use
		// the platform default charset, so "123" becomes four bytes: the three digits and a zero.
		tempBuffer.append('\0');

		byte[] tempByteArray = tempBuffer.toString().getBytes();		
		tempBuffer = null;

		return tempByteArray;
	}

    public DirectoryStub(String configFileName, DSComm dsComm)
	{
        // A null dsComm makes the stub create its own DSComm.
        if (dsComm == null) 
            m_Stub = new DSComm();
        else
            m_Stub = dsComm;

		// The config path is null-terminated like every other string passed to DSComm.
		m_Stub.setConfigPath(getFormatByteArray(configFileName));
	}

}
