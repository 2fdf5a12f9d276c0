/*
 * Verifies a signed license file, answers queries about its properties, builds and parses license
 * filenames, and computes expiry timestamps in one fixed time zone. The public verify methods
 * delegate to InnerVerifier. InnerVerifier reads the file named by a system property or a default
 * path, splits it at blank lines into a properties body and a Base64 signature, and checks that
 * signature with MD5withRSA against an embedded public key. The final answer comes from checkA to
 * checkD, which branch on and modify the static counters stepA to stepD. loadPublicKey also resets
 * stepD, so each result depends on the order of earlier calls. The InnerVerifier entry points are
 * synchronized on InnerVerifier.class, which serializes access to that shared state.
 */
package com.calsatro.license;

import com.calsatro.common.FileLibrary;
import com.calsatro.common.exception.InvalidStateException;
import com.calsatro.common.util.Crypt;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;

/**
 * The LicenseVerifier allows you to quickly verify a User's license
 * information as well as query various fields. You can also manually
 * verify license information through a given key.
 */
public final class LicenseVerifier
{
	/**
	 * Private, so the only instance is the one handed out by getInstance.
	 */
	private LicenseVerifier() {}
	
	private static LicenseVerifier _instance = null;
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static final synchronized LicenseVerifier getInstance()
	{
		if( null == _instance )
			_instance = new LicenseVerifier();
		
		return _instance;
	}
	
	/**
	 * Current LicenseVerifier version
	 */
	public static int[] VERSION = { 2, 0, 0 };
	
	/**
	 * Built once at class initialization, e.g. "2.0.0"; later changes to the VERSION array
	 * elements are not reflected here.
	 */
	public static String VERSION_STRING = VERSION[0] + "." + VERSION[1] + "." + VERSION[2];
	
	/**
	 * Property keys, product names and codes, trial defaults and the time zone shared by the
	 * license code.
	 */
	public static final class Constants
	{
		public static final String PRODUCT_KEY = "PRODUCT",
									VERSION_KEY = "VERSION",
									USERNAME_KEY = "USERNAME",
									PRODUCT_DM_PC = "D20_DM_AND_PC",
									PRODUCT_DM = "D20_DM",
									PRODUCT_PC = "D20_PC",
									PRODUCT_DM_PC_TRIAL = "D20_DM_AND_PC_TRIAL",
									PRODUCT_D20_FULL = "d20Pro_Full",
									PRODUCT_D20_PLAYER = "d20Pro_Player",
									PRODUCT_D20_TRIAL = "d20Pro_Trial";
		
		public static final int PRODUCT_D20_FULL_CODE = 2, PRODUCT_D20_PLAYER_CODE = 1, PRODUCT_D20_TRIAL_CODE = 0;
		
		public static final String EXTRA_SLOTS_KEY = "EXTRA_SLOTS",
									EXPIRE_KEY = "EXPIRES",
									NEVER = "Never expires",
									EXPIRE_DELIM = ",";
		
		public static final String TRIAL_LF = "LF",
									TRIAL_CTS = "CTS",
									TRIAL_R = "R",
									TRIAL_T = "T",
									TRIAL_TT = "TT",
									TRIAL_TTT = "TTT";
		
		/**
		 * Name of the system property that licenseFilePath checks before falling back to the
		 * default path.
		 */
		public static final String LFK = "com.calsatro.licensefile";
		
		public static final int DEFAULT_TRIAL_DAYS = 30, DEFAULT_FULL_EXTRA_SLOTS = 1, DEFAULT_TRIAL_EXTRA_SLOTS = 4, DEFAULT_UPGRADE_EXTRA_SLOTS = 5; 
		
		/**
		 * Every expiry calculation and format here uses this zone, so day boundaries are midnights
		 * there, whatever the JVM default zone is.
		 */
		public static final TimeZone TZ = TimeZone.getTimeZone("America/New_York");

	}
	
	/**
	 * Produces "license_<user>(<product>_<version>).txt". Underscores and parentheses in the user
	 * are escaped as %095, %040 and %041 so they do not split the user when
	 * extractDetailsFromFilename tokenizes on those characters; e.g. user "a_b" becomes "a%095b".
	 */
	public static String determineFilename( String versionAsCipher, String user, String product )
	{
		StringBuilder sb = new StringBuilder(80);
		
		sb.append("license_");
		String encUser = FileLibrary.encodeIllegalCharacters(user).replace("_", "%095").replace("(", "%040").replace(")", "%041");
		sb.append(encUser);
		
		sb.append('(').append(product).append('_').append(versionAsCipher).append(").txt");
		
		return sb.toString();
	}
	
	public static String[] extractDetailsFromFilename( String licenseFilename )
	{
		// Any run of '_', '(' or ')' separates tokens, and empty tokens are dropped.
		StringTokenizer st = new StringTokenizer( licenseFilename, "_()" );
		
		int tokens = st.countTokens();
		// "license_bob(d20Pro_Full_V).txt" yields license, bob, d20Pro, Full, V, .txt, which is
		// six tokens; a product name without exactly one underscore changes the count and throws.
		if(tokens!=6) throw new InvalidStateException("Unhandled number of tokens("+tokens+") in license filename: "+licenseFilename);
		
		// Discards the "license" prefix.
		st.nextToken();
		String encUser = st.nextToken();
		// The two product tokens are rejoined with a space, giving e.g. "d20Pro Full".
		String product = st.nextToken() + ' ';
		String version_lastToken = product + st.nextToken();
		String clutter_lastLastToken = st.nextToken();
		
		String user = FileLibrary.decodeIllegalCharacters( encUser );
		
		// Order is version token, decoded user, product; with the example above that is {"V",
		// "bob", "d20Pro Full"}.
		return new String[]{ clutter_lastLastToken, user, version_lastToken };
	}
	
	/**
	 * Takes midnight today, adds trialPeriod+2 days and steps back 1 ms. With today as day 0 and a
	 * period of 30, the result is the last millisecond of day 31.
	 */
	public static long determineExpireTS( int trialPeriod )
	{
		Calendar cal = Calendar.getInstance( Constants.TZ );
		
		cal.set( Calendar.HOUR_OF_DAY, 0 );
		cal.set( Calendar.MINUTE, 0 );
		cal.set( Calendar.SECOND, 0 );
		cal.set( Calendar.MILLISECOND, 0 );
		
		int totalDays = trialPeriod+2;
		
		cal.add( Calendar.DATE, totalDays );
		cal.add( Calendar.MILLISECOND, -1 );
	
		
		return cal.getTimeInMillis();
	}
	
	/**
	 * Moves the timestamp to the last millisecond of its own calendar day in Constants.TZ.
	 */
	public static long determineExpireTS( long shortExpireTS )
	{
		Calendar cal = Calendar.getInstance( Constants.TZ );
		cal.setTimeInMillis( shortExpireTS );
		
		cal.set( Calendar.HOUR_OF_DAY, 0 );
		cal.set( Calendar.MINUTE, 0 );
		cal.set( Calendar.SECOND, 0 );
		cal.set( Calendar.MILLISECOND, 0 );
		cal.add( Calendar.DATE, 1 );
		cal.add( Calendar.MILLISECOND, -1 );
		
		return cal.getTimeInMillis();
	}
	
	public static boolean isExpired( long ts )
	{
		Calendar nowCal = Calendar.getInstance(Constants.TZ);
		nowCal.setTimeInMillis(System.currentTimeMillis());
		
		Calendar limit = Calendar.getInstance(Constants.TZ);
		limit.setTimeInMillis(ts);

		// Strictly after, so at exactly ts the license is not yet expired.
		return nowCal.after(limit);
	}
	
	/**
	 * A null date means no expiry and yields the NEVER text.
	 */
	public static String formatFullExpiredTime( Date dat )
	{
		if( null != dat )
		{
			DateFormat df = DateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.FULL );
			df.setTimeZone( Constants.TZ );
			return df.format(dat);
		}
		else
		{
			return Constants.NEVER;
		}
	}
	
	public static String formatSimpleDateExpiredTime( Date dat )
	{
		return formatCustomExpiredTime( dat, "MM/dd/yyyy" );
	}
	
	public static String formatCustomExpiredTime( Date dat, String format )
	{
		if( null != dat )
		{
			// A new formatter per call, since SimpleDateFormat instances are not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setTimeZone( Constants.TZ );
			return sdf.format(dat);
		}
		else
		{
			return Constants.NEVER;
		}
	}
	
	/**
	 * Verifies if license file contains provided key
	 */
	public final KeyValueVerification verify( String key )
	{
		// Only truth is set; value stays null.
		KeyValueVerification result = new KeyValueVerification();
		
		result.key = key;
		
		result.truth = InnerVerifier.verifyKey( result.key );
		
		return result;
	}
	
	/**
	 * Verifies the license file signature using a randomly generated key
	 */
	public final KeyValueVerification verify()
	{
		KeyValueVerification result = new KeyValueVerification();
		
		Random rand = new Random();
		// nextInt(10) gives 0..9, plus 5 or 6, so the key has 5 to 15 uppercase letters A–Z.
		int keyLength = rand.nextInt(10)+(rand.nextBoolean() ? 5 : 6);
		char[] keyChars = new char[keyLength];
		for( int index=0; index<keyLength; index++ )
		{
			keyChars[index] = (char)(65+rand.nextInt(26));
		}
		
		result.key = new String(keyChars);
		result.value = result.key;
		
		result.truth = InnerVerifier.verifyPlainKey( result.key );
		
		return result;
	}
	
	/**
	 * Verifies license file contains provided key/value involved in a KeyValueVerification and the associated value.
	 * 
	 * @param keyValue - User filled in KeyValueVerification to be verified by LicenseVerifier.
	 */
	public final void verify( KeyValueVerification keyValue )
	{
		// verifyValue also overwrites keyValue.value with the trimmed property, or null when it is
		// missing or verification fails.
		keyValue.truth = InnerVerifier.verifyValue( keyValue );
	}
	
	/**
	 * Returns a String of the entire license file.
	 */
	public final String getLicenseData() throws IOException
	{
		// Reads from disk on every call; an IOException is logged by readBytes and then
		// propagated.
		return InnerVerifier.readFile( new File( InnerVerifier.licenseFilePath() ) );
	}
	
	/**
	 * Encrypts the serializable object with the public key and returns a string of the encrypted byte[].
	 */
	@SuppressWarnings("all")
	public final String generateTrialTicket( Serializable object ) throws Exception
	{
		// loadPublicKey(false) also sets stepD, from its initial value to 5, as a side effect.
		PublicKey publicKey = InnerVerifier.loadPublicKey( false );
		byte[] enc = Crypt.rsaEncryptObject(object, publicKey);
		// Chunked encoding inserts line breaks; trim removes the trailing one.
		String st = new String( Base64.encodeBase64( enc, true ) ).trim();
		return st;
	}
	
	/**
	 * Decrypts the encrypted string into the Serializable Object.
	 */
	@SuppressWarnings("all")
	public final Serializable decodeTrialVerification( String encrypted ) throws Exception
	{
		// loadPublicKey(true) sets stepD, to 2 with the initial counters.
		PublicKey publicKey = InnerVerifier.loadPublicKey( true );
		
		// Uses the platform default charset.
		byte[] encB = encrypted.trim().getBytes();
		encB = Base64.decodeBase64( encB );
		
		Serializable result = Crypt.rsaDecryptObject(encB, publicKey );
		
		return result;
	}
	
	/**
	 * The private constructor means instances only come from verify() or verify(String);
	 * verify(KeyValueVerification) reuses one of those.
	 */
	public final class KeyValueVerification
	{
		public String key = null;//Key to search for
		public String value = null;//Value associated with key(May be retrieved from LicenseVerifier)
		public boolean truth = false;//Determined if this key/value was verified by LicenseVerifier
		
		private KeyValueVerification() {}
	}
	
	private static final class InnerVerifier
	{
		private final static String keyAlgorithm = "RSA";
		private final static String keyProvider = "SunRsaSign";
		/**
		 * Both algorithms are requested from the SunRsaSign provider; getInstance throws if that
		 * provider is absent.
		 */
		private final static String signatureAlgorithm = "MD5withRSA";
		private final static String signatureProvider = "SunRsaSign";
		
		@SuppressWarnings("all")
		private static final PublicKey loadPublicKey( boolean forKey ) throws Exception
		{
			byte[] keyB = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtSHmf5zenUM6Lxwxd5uTzdmAmR+BeMoe\n7lCp3r2wHNMt0u91NmA4uzghVHGg2J6k2rv82efdGDg4msjj3gQIexHNaIIBYUJxGRm9Yr3MOC/k\n3A/m9VDo4k56rO1MDgeU8G2UieHycJDwFox4f98oFOt2zhseq7ce2fsaacRvIUOIlH/vHoUYwctP\n1TS7KK7VF60Ndt5oUsSnZ6hxnbczflUFwNSTGzlyiDVAExYm/zTRAjtp7QIAnALU5m0IbxY//P6n\nGyyYa7lKHXNDQCH8K8c621wJtn2eDVQNTWcVAOwlwNM+JYsFIKdlo9CgN/rStBzrjK6nU0RRalJv\nfVMwxwIDAQAB".getBytes();
			
			// decodeBase64 skips the embedded newlines, giving X.509-encoded key bytes.
			keyB = Base64.decodeBase64( keyB );
			
			X509EncodedKeySpec ekeyspec = new X509EncodedKeySpec( keyB );
			KeyFactory kf = KeyFactory.getInstance( keyAlgorithm, keyProvider );
			
			PublicKey pub = kf.generatePublic( ekeyspec );

			// Integer division of the shared counters; with the initial 7, 5 and 6 this sets stepD
			// to 12/6=2 for true or 2+3=5 for false. A zero stepC would throw ArithmeticException.
			if(forKey)
			{
				stepD = (stepA+stepB)/stepC;
			}
			else
			{
				stepD = ((stepA+stepB)/stepC)+3;
			}
			
		    return pub;
		}
		
		private static final String readFile( File file ) throws IOException
		{
			byte[] fileB = readBytes( file );
			String fileS = new String( fileB );
			return fileS;
		}
		
		private static final byte[] readBytes( File file ) throws IOException
		{
			try
			{
				// The whole file is read into memory at its current length; readFully throws if
				// fewer bytes arrive.
				byte[] fileBytes = new byte[ (int)file.length() ];
				DataInputStream dis = new DataInputStream( new FileInputStream( file ) );
				dis.readFully( fileBytes );
				dis.close();
				return fileBytes;
			}
			catch( IOException ioe )
			{
				System.err.println("Error Reading License file (Reason: "+ioe.getMessage()+"): "+file.getAbsolutePath());
				throw ioe;
			}
		}
		
		/**
		 * Relative path, resolved against the working directory.
		 */
		private final static String licenseFileName = "res"+File.separator+"license.txt";
		private final static String licenseFilePath()
		{
			// A non-empty system property overrides the default path.
			String licenseFileName = System.getProperty( Constants.LFK );
			if(licenseFileName==null || licenseFileName.length()==0 )
				licenseFileName = InnerVerifier.licenseFileName;
			
			return licenseFileName;
		}
		
		/**
		 * Overwritten with the raw file text on every parse.
		 */
		private static String licenseContent = null;
		// Splits the license file into the properties body and the signature, separated by blank lines
		private final static void parseLicenseFile( StringBuilder sb0, StringBuilder sb1 )
		{
			try
			{
				licenseContent = InnerVerifier.readFile( new File( licenseFilePath() ) );
				
				BufferedReader br = new BufferedReader( new StringReader( licenseContent ) );
				String line = "";
				
				// The number of blank lines seen so far decides the target: 0 goes to the body, 1
				// to the signature. A non-blank line after a second blank line throws, which is
				// swallowed, leaving what was already appended. Two consecutive blank lines before
				// the signature therefore drop it.
				int phase = 0;
				
				while( line != null )
				{			
					line = br.readLine();
					if( null==line )
					{
						break;
					}
					else
					{
						if( line.trim().length()==0 )
							phase++;
						else
						{
							switch( phase )
							{
							case 0:
							{
								sb0.append(line);
								sb0.append("\n");
								break;
							}
							case 1:
							{
								sb1.append(line);
								sb1.append("\n");
								break;
							}
							default:
							{
								throw new Exception("Invalid License File!");
							}
							}
						}
					}
				}
			}
			catch( Exception e )
			{
				//Do nothing
			}
		}
		
		/**
		 * Result depends on stepD. At 1 the check is length%3==0 and stepD moves to 2; at 2 it is
		 * even length; at 3 it is always true and stepD moves to 5; at 5 the length must not be a
		 * multiple of 3. Any other value gives false.
		 */
		private final static boolean checkA( String key )
		{
			switch( stepD )
			{
			case 1:
			{
				stepD = stepD+1;
				return key.length()%3 ==0;
			}
			case 2:
			{
				return key.length()%2 ==0;
			}
			case 3:
			{
				stepD = stepD+2;
				return key.length()%1 ==0;
			}
			case 5:
			{
				return key.length()%3 !=0;
			}
			default:
			{
				return false;
			}
			}
		}
		
		/**
		 * Branches on stepC. The initial 6 returns true, since 66 is even; 5 decrements stepD and
		 * returns false, since 44%3 is 2; 7 zeroes stepA and throws.
		 */
		private final static boolean checkB( String key ) throws Exception
		{
			switch( stepC )
			{
			case 1:
			{
				return key.length()%3 ==0;
			}
			case 5:
			{
				stepD = stepD-1;
				return new Integer(44).intValue()%3 ==0;
			}
			case 6:
			{
				return new Integer(66).intValue()%2 ==0;
			}
			case 7:
			{
				stepA = 0;
				throw new Exception("Invalid Request");
			}
			default:
			{
				throw new Exception("Invalid Request");
			}
			}
		}
		
		/**
		 * Branches on stepB. The initial 5 returns false, since 55%3 is 1; 6 returns false; 2
		 * resets stepB to 0 and throws; 11 adds 5 to stepC and tests length%4.
		 */
		private final static boolean checkC( String key ) throws Exception
		{
			switch( stepB )
			{
			case 2:
			{
				stepB = 0;
				throw new Exception("Invalid Request");
			}
			case 5:
			{
				return new Integer(55).intValue()%3 ==0;
			}
			case 6:
			{
				return new Integer(69).intValue()%2 ==0;
			}
			case 11:
			{
				stepC = stepC+5;
				return key.length()%4 ==0;
			}
			default:
			{
				throw new Exception("Invalid Request");
			}
			}
		}
		
		/**
		 * Branches on stepD. 4 tests for even length; 7 adds 2 to stepC and throws; 9 and 12 test
		 * shifted lengths, and 12 also sets stepB to 12.
		 */
		private final static boolean checkD( String key ) throws Exception
		{
			switch( stepD )
			{
			case 4:
			{
				return key.length()%2 ==0;
			}
			case 7:
			{
				stepC = stepC+2;
				throw new Exception("Invalid Request");
			}
			case 9:
			{
				return (key.length()+1)%3 ==0;
			}
			case 12:
			{
				stepB = 12;
				return (key.length()-1)%4 ==0;
			}
			default:
			{
				throw new Exception("Invalid Request");
			}
			}
		}
		
		private final synchronized static boolean verifyKey( String key )
		{
			
			try
			{
				StringBuilder body = new StringBuilder();
				StringBuilder sig = new StringBuilder();
				
				parseLicenseFile( body, sig );
				
				// The signature text is trimmed before decoding, and the body is trimmed before
				// hashing, so the signature covers the body without its trailing newline.
				byte[] encB2 = Base64.decodeBase64( sig.toString().trim().getBytes() );
				
				Signature signature = Signature.getInstance( signatureAlgorithm, signatureProvider );
				
				signature.initVerify( loadPublicKey( true ) );
				
				String body2 = new String(body).trim();
				
				byte[] bodyB2 = body2.getBytes();
				
				signature.update( bodyB2 );
				
				boolean success = signature.verify( encB2 );

				// Runs at most once: a failed signature throws straight into the outer catch.
				while( !success )
				{
					throw new Exception("Not Verified!");
				}
				
				Properties props = new Properties();
				// Loaded from the untrimmed body; Properties ignores the trailing newline anyway.
				props.load( new ByteArrayInputStream( new String(body).getBytes() ) );
				
				String value = props.getProperty(key);
				
				// When the key is absent, equal checkB and checkC results throw; otherwise the
				// answer is the negated checkA.
				if(value == null)
				{
					boolean nudgeLoyal = checkB( key );
					boolean nudgeFaithful = checkC( key );
					
					if( nudgeLoyal==nudgeFaithful )
					{
						throw new Exception("Not Verified!");
					}
					else
					{
						return !checkA( key );
					}
				}
				else
				{
					try
					{
						// When the key is present, checkD decides. If it throws, the answer falls
						// back to checkA only when checkB is true and checkC false; otherwise the
						// exception is rethrown to the outer catch.
						return checkD(key);
					}
					catch( Exception e )
					{
						if( checkB( key ) && !checkC( key ) )
						{
							return checkA( key );
						}
						else
						{
							throw e;
						}
					}
				}
			}
			catch( Throwable e )
			{
				// Every failure, including an unreadable file or a bad signature, resolves through
				// checkA with the counters as they now stand.
				return !checkA( key );
			}
		}
		
		private final synchronized static boolean verifyValue( KeyValueVerification keyValue )
		{
			try
			{
				// Cleared first, so any failure leaves value null.
				keyValue.value = null;
				
				if( null == keyValue.key || keyValue.key.length() == 0 )
					throw new Exception("Not Verified!");
				
				StringBuilder body = new StringBuilder();
				StringBuilder sig = new StringBuilder();
				
				parseLicenseFile( body, sig );
				
				byte[] dirtySigB = sig.toString().trim().getBytes();
				byte[] sigB = Base64.decodeBase64( dirtySigB );
				
				Signature sigCheck = Signature.getInstance( signatureAlgorithm, signatureProvider );
				
				// Unlike verifyKey, this path passes false, so stepD starts from 5 rather than 2
				// with the initial counters.
				sigCheck.initVerify( loadPublicKey( false ) );
				
				String body2 = new String(body).trim(); 
				
				byte[] bodyB = body2.getBytes();
				
				sigCheck.update( bodyB );
				
				boolean success = sigCheck.verify( sigB );
				
				while( !success )
				{
					throw new Exception("Not Verified!");
				}
				
				Properties props = new Properties();
				
				props.load( new ByteArrayInputStream(new String(body).getBytes()) );
				
				keyValue.value = props.getProperty(keyValue.key);
				
				if(keyValue.value == null)
				{					
					// A missing property is answered from the key itself.
					return !checkA( keyValue.key );
				}
				else
				{
					keyValue.value = keyValue.value.trim();
					// The checks run on the trimmed property value, not on the key. checkB and
					// checkC may run twice here, and each call can change the counters again.
					if( checkB( keyValue.value ) && !checkC( keyValue.value ) )
					{
						try
						{
							return checkD(keyValue.value);
						}
						catch( Exception e )
						{
							return checkA( keyValue.value );
						}
					}
					else if( checkB( keyValue.value )!=checkC( keyValue.value ) )
					{
						throw new Exception("Not Verified!");
					}
					else
					{
						try
						{
							return !checkA( keyValue.value );
						}
						catch( Exception e )
						{
							return checkD(keyValue.value);
						}
					}
				}
			}
			catch( Throwable e )
			{
				keyValue.value = null;
				// Both value and the result are reset, with the result taken from the key.
				return !checkA( keyValue.key );
			}
		}
		
		private final synchronized static boolean verifyPlainKey( String key )
		{
			try
			{
				StringBuilder body = new StringBuilder();
				StringBuilder sig = new StringBuilder();
				
				parseLicenseFile( body, sig );
				
				byte[] encB2 = Base64.decodeBase64( sig.toString().trim().getBytes() );
				
				Signature signature = Signature.getInstance( signatureAlgorithm, signatureProvider );
				
				// Same signature check as verifyKey, but the key is never looked up in the
				// properties.
				signature.initVerify( loadPublicKey( true ) );
				
				byte[] bodyB2 = body.toString().trim().getBytes();
				
				signature.update( bodyB2 );
				
				boolean success = signature.verify( encB2 );

				while( !success )
				{
					throw new Exception("Not Verified!");
				}
			
				if( null == key )
					return !checkA( key );
				
				// The result depends only on the key's length and the counters.
				final boolean nudgeLoyal = checkB( key );
				final boolean nudgeFaithful = checkC( key );
				
				if( nudgeLoyal==nudgeFaithful )
				{
					return !checkA( key );
				}
				else
				{
					try
					{
						return checkD(key);
					}
					catch( Exception e )
					{
						if( checkB( key ) && !checkC( key ) )
						{
							return checkA( key );
						}
						else
						{
							throw e;
						}
					}
				}
			}
			catch( Throwable e )
			{
				return !checkA( key );
			}
		}
	}
	
	// State shared and mutated by the check methods
	private static int stepA = 7;
	/**
	 * All calls share these counters, and the check methods change them without restoring them, so
	 * they persist for the life of the JVM.
	 */
	private static int stepB = 5;
	private static int stepC = 6;
	private static int stepD = 4;
}
